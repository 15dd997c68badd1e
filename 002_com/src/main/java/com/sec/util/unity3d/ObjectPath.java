/*
 * One object-table entry: path id, offset from the data start, byte length and type id. Its fields
 * are package-visible so AssetFile can sort by offset and copy the bytes.
 */
package com.sec.util.unity3d;

public class ObjectPath {

	long pathId;
	long offset;
	long length;
	int typeId;

	ObjectPath(long pathId, long offset, long length, int typeId) {
		this.pathId = pathId;
		this.offset = offset;
		this.length = length;
		this.typeId = typeId;
	}

	public long getLength() {
		return length;
	}
}
