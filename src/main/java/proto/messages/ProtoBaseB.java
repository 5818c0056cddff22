/*
 * Empty abstract type, used here only as MessageThreeBuilder's parameter type.
 */
package proto.messages;

abstract class ProtoBaseB {}
