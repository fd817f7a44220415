// Stand-in for the Allwinner UN SDK's IOCtrlMessage: one command frame (session id, command type,
// payload) as the app builds it and as UNTool writes it to the camera.
package com.softwinner.un.tool.domain;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IOCtrlMessage {
	private final int sid;
	private final int type;
	private final byte[] data;
	private final int len;

	public IOCtrlMessage(int sid, int type, byte[] data, int len) {
		this.sid = sid;
		this.type = type;
		this.data = data == null ? new byte[0] : data;
		this.len = data == null ? 0 : len;
	}

	public int getSid() {
		return sid;
	}

	public int getIOCTRLType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public int getLen() {
		return len;
	}

	/** Frame on the wire: type, sid, len (big-endian ints), then len payload bytes. */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeInt(sid);
		out.writeInt(len);
		out.write(data, 0, len);
		out.flush();
	}

	public static IOCtrlMessage read(DataInputStream in) throws IOException {
		int type = in.readInt();
		int sid = in.readInt();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new IOCtrlMessage(sid, type, data, data.length);
	}

	@Override
	public String toString() {
		return "IOCtrlMessage{sid=" + sid + ", type=" + type + ", len=" + len + "}";
	}
}
