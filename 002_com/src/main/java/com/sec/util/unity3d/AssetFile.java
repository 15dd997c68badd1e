/*
 * Parses the header and type table of a serialized asset file taken from an APK entry, only to
 * reach its object table. It then lists the objects sorted by offset and can join their bytes into
 * one stream. The constructor reads the whole entry; load must run before getPaths or
 * getInputStream return anything, and parse errors come out as IOException.
 */
package com.sec.util.unity3d;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** A Unity serialized file (formats 9 to 21) read from an APK entry: header and object table. */
public class AssetFile {

	private final byte[] data;
	/**
	 * Start of the object data, read big-endian from the header; each object's offset is counted
	 * from here.
	 */
	private long dataOffset;
	private final List<ObjectPath> paths = new ArrayList<ObjectPath>();

	public AssetFile(ZipFile zip, ZipEntry e) throws IOException {
		try (InputStream in = zip.getInputStream(e)) {
			data = in.readAllBytes();
		}
	}

	public void load() throws IOException {
		try {
			// The header fields are big-endian; the endianness byte after them decides the order
			// for the rest of the file, with 0 meaning little-endian.
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
			b.getInt(); // metadata size
			b.getInt(); // file size
			int version = b.getInt();
			dataOffset = b.getInt() & 0xffffffffL;
			if (version < 9 || version > 21) throw new IOException("unsupported serialized file version " + version);
			if (b.get() == 0) b.order(ByteOrder.LITTLE_ENDIAN);
			b.position(b.position() + 3);
			while (b.get() != 0) {
			} // unity version
			b.getInt(); // target platform
			// The type-tree flag exists only from version 13; because && short-circuits, no byte
			// is read for older versions.
			boolean typeTree = version >= 13 && b.get() != 0;
			int typeCount = b.getInt();
			for (int i = 0; i < typeCount; i++) {
				int classId = b.getInt();
				if (version >= 16) b.get();
				if (version >= 17) b.getShort();
				if (version >= 13) {
					// From version 13 every type has a 16-byte hash, and script types have a
					// second 16-byte hash: negative class ids before version 16, class id 114 from
					// version 16 on.
					if ((version < 16 && classId < 0) || (version >= 16 && classId == 114)) b.position(b.position() + 16);
					b.position(b.position() + 16);
				}
				if (typeTree) {
					if (version < 10) throw new IOException("old type tree not supported");
					int nodes = b.getInt(), strings = b.getInt();
					// Skips the type tree: nodes of 32 bytes from version 19 (24 before), then the
					// string buffer; version 21 adds a counted list of 4-byte entries.
					b.position(b.position() + nodes * (version >= 19 ? 32 : 24) + strings);
					if (version >= 21) b.position(b.position() + 4 * b.getInt());
				}
			}
			if (version >= 7 && version < 14) b.getInt(); // big id enabled
			int count = b.getInt();
			for (int i = 0; i < count; i++) {
				// From version 14 each entry is aligned to 4 bytes, e.g. position 21 rounds up to
				// 24.
				if (version >= 14) b.position((b.position() + 3) & ~3);
				long pathId = version >= 14 ? b.getLong() : b.getInt();
				long offset = b.getInt() & 0xffffffffL;
				long length = b.getInt() & 0xffffffffL;
				int typeId = b.getInt();
				// Older entries carry extra fields that are read only to step past them: two
				// shorts before version 11, one short from 11 to 16, and a byte in 15 and 16.
				if (version < 11) b.getShort();
				if (version < 11) b.getShort();
				if (version >= 11 && version < 17) b.getShort();
				if (version == 15 || version == 16) b.get();
				paths.add(new ObjectPath(pathId, offset, length, typeId));
			}
		} catch (RuntimeException e) {
			throw new IOException("bad serialized file: " + e);
		}
		// Sorting by offset makes getInputStream emit the objects in file order, whatever their
		// order in the table.
		Collections.sort(paths, new Comparator<ObjectPath>() {
			public int compare(ObjectPath a, ObjectPath b) {
				return Long.compare(a.offset, b.offset);
			}
		});
	}

	public List<ObjectPath> getPaths() {
		return paths;
	}

	/** The objects' bytes one after another, in the order of getPaths(). */
	public InputStream getInputStream() throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		for (ObjectPath p : paths) {
			long start = dataOffset + p.offset;
			// Rejects an object that would run past the end of the file data; start and length are
			// longs, so this sum does not overflow.
			if (start + p.length > data.length) throw new IOException("object outside file: " + p.pathId);
			bo.write(data, (int) start, (int) p.length);
		}
		return new ByteArrayInputStream(bo.toByteArray());
	}
}
