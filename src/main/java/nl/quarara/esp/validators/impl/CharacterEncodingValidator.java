/*
 * Checks that a text value can be encoded in a chosen character set and, if not, reports which
 * characters cannot. The encoder is built once from the encoding name and kept in a transient
 * field, so it is rebuilt on first use after deserialization. On a failed encode, validate
 * re-encodes the value one code point at a time to collect the offending characters, then throws a
 * translated user message.
 */
package nl.quarara.esp.validators.impl;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnmappableCharacterException;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.input.Validator;

public class CharacterEncodingValidator implements Validator {
  private static final long serialVersionUID = 1L;
  private String encoding;
  private transient CharsetEncoder encoder;
  
  public CharacterEncodingValidator(String encoding) {
    this.encoding = encoding;
    // Building the encoder here makes Charset.forName throw for an unknown or illegal encoding
    // name at construction rather than on the first validate call.
    getCharsetEncoder(); // prevent unsupported encoding later
  }

  /**
   * Lazily creates the encoder; REPORT makes encode throw instead of silently replacing bad
   * characters.
   */
  private CharsetEncoder getCharsetEncoder() {
    if (encoder == null) {
      Charset charset = Charset.forName(encoding);
      encoder = charset.newEncoder();
      encoder.onMalformedInput(CodingErrorAction.REPORT);
      encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
    }
    
    return encoder;
  }

  public void validate(String value, String label) throws Exception {
    // Null and empty values always pass.
    if (value != null && value.length() != 0) {
      CharsetEncoder enc = getCharsetEncoder();
      try {
        // CharsetEncoder.encode(CharBuffer) resets the encoder before encoding, so reusing one
        // encoder across calls and in the loop below does not carry state over. Only an unmappable
        // character is caught; other coding exceptions propagate to the caller.
        enc.encode(CharBuffer.wrap(value)).array();
      } catch(UnmappableCharacterException e) {
        String unsupportedCharacters= "";
        // Steps by code point so a surrogate pair is tested as one character; e.g. "aé" in
        // US-ASCII tests "a" then "é" and collects "é".
        for (int i= 0; i < value.length(); i += Character.charCount(value.codePointAt(i))) {
          String s = value.substring(i,i + Character.charCount(value.codePointAt(i)));
          try {
            enc.encode(CharBuffer.wrap(s)).array();
          } catch (UnmappableCharacterException ex) {
            unsupportedCharacters = new StringBuffer().append(unsupportedCharacters).append(s).toString();
          }
        }
        TranslationHelper translationHelper = ESPTranslationContext.getTranslationHelper();
        String message;
        // With a non-blank label the label itself is translated and shown with the characters;
        // otherwise a label-free message is used.
        if (label != null && label.trim().length() != 0) {
          message = translationHelper.translate("tmp-field-contains-invalid-signs", new String[] {translationHelper.translate(label), unsupportedCharacters}, false);
        } else {
          message = translationHelper.translate("tmp-invalid-signs", new String[] {unsupportedCharacters}, false);  
        }
        throw new UserErrorMessage(message);
      }
    }
  }
  
}
