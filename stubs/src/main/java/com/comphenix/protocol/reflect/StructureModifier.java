// Stand-in for ProtocolLib's StructureModifier: reads the fields of one type in a packet.
package com.comphenix.protocol.reflect;

public class StructureModifier<T> {

	private final Object[] fields;

	public StructureModifier(Object... fields) {
		this.fields = fields;
	}

	@SuppressWarnings("unchecked")
	public T read(int index) {
		return (T) fields[index];
	}
}
