package nl.quarara.esp.testapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: a wizard (wizard.OrderWizard) goes next, back, next and finish; a second one is cancelled without booking. */
public class WizardIT {

    @Test
    public void wizardStepsForwardAndBackAndEnds() throws Exception {
        WebApp browser = new WebApp("wizard");
        String home = browser.open("");
        String step = browser.click(home, "Order"), wizard = ProcessesIT.frame(step);
        assertTrue(step, step.contains(">Step one<") && step.contains("id=\"t" + wizard + "\""));
        step = browser.click(step, "Next", WebApp.fieldId(step, "Name"), "Piet");
        assertTrue(step, step.contains(">Order for Piet<"));
        step = browser.click(step, "Back");
        assertTrue(step, step.contains(">Step one<"));
        String done = browser.click(browser.click(step, "Next"), "Finish");
        assertTrue(done, done.contains("removeProcess(" + wizard + ")") && !done.contains("id=\"t" + wizard + "\""));

        step = browser.click(home, "Order");
        done = browser.click(step, "Cancel", WebApp.fieldId(step, "Name"), "Klaas");
        assertTrue(done, done.contains("removeProcess(" + ProcessesIT.frame(step) + ")"));
        step = browser.click(home, "Order");
        assertTrue(step, step.contains(">Booked: Piet<"));
    }
}
