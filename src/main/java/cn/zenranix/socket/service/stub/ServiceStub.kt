/*
 * Declares an empty class with no members, state or behaviour.
 */
package cn.zenranix.socket.service.stub

class ServiceStub
