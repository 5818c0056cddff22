/*
 * Empty abstract type, used here only as MessageTwoBuilder's parameter type.
 */
package proto.messages;

abstract class ProtoBaseA {}
