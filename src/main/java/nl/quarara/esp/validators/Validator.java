/*
 * Empty interface that brings the external input Validator contract into this package.
 */
package nl.quarara.esp.validators;

public interface Validator extends nl.quarara.vegas.input.Validator {}
