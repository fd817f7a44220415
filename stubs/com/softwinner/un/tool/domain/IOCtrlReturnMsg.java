// Stand-in for the Allwinner UN SDK's IOCtrlReturnMsg: one reply frame from the camera (or from the
// SDK itself for search/connect), handed to UNTool.UNToolCallbackListener.
package com.softwinner.un.tool.domain;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IOCtrlReturnMsg {
	private final int sid;
	private final int type;
	private final byte[] data;

	public IOCtrlReturnMsg(int sid, int type, byte[] data) {
		this.sid = sid;
		this.type = type;
		this.data = data == null ? new byte[0] : data;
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
		return data.length;
	}

	/** Same frame layout as IOCtrlMessage: type, sid, len, payload. */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(type);
		out.writeInt(sid);
		out.writeInt(data.length);
		out.write(data);
		out.flush();
	}

	public static IOCtrlReturnMsg read(DataInputStream in) throws IOException {
		int type = in.readInt();
		int sid = in.readInt();
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return new IOCtrlReturnMsg(sid, type, data);
	}

	@Override
	public String toString() {
		return "IOCtrlReturnMsg{sid=" + sid + ", type=" + type + ", len=" + data.length + "}";
	}
}
