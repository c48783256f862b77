/*
 * Stand-in for nl.quarara.jsql (maker's persistence library): the generated code creates one but uses none of it.
 */
package nl.quarara.jsql.sql;

public class AttributeAccessor {
}
