package nl.quarara.esp.renderer;

import java.util.ArrayList;

public class JavaScriptInstructionSet {

	private static InheritableThreadLocal itl = new InheritableThreadLocal() {
		// graag per thread een eigen set van JavaScript instructies die op de client moeten worden uitgevoerd, in
		// volgorde.
		protected synchronized Object initialValue() {
			return new ArrayList( 2 );
		} //end initialValue

		protected Object childValue(Object parentValue) {
			// Child threads start with a copy, so instructions they add never reach the parent's
			// list.
			return new ArrayList( (ArrayList) parentValue );
		} //end childValue
	};

	public static ArrayList getInstructions() {
		// Returns this thread's live list, not a copy.
		return (ArrayList) itl.get();
	}
	
	public static void addInstruction(String instruction) {
		ArrayList list = (ArrayList) itl.get();
		list.add(instruction);
	}
}
