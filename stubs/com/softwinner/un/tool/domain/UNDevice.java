// Stand-in for the Allwinner UN SDK's UNDevice: a camera found by the search (UID, password,
// address) and the session id its connection got.
package com.softwinner.un.tool.domain;

public class UNDevice {
	private String uid;
	private String password;
	private int type;
	private String ip;
	private int port;
	private int sid;

	public UNDevice(String uid, String password, int type, String ip, int port, int sid) {
		this.uid = uid;
		this.password = password;
		this.type = type;
		this.ip = ip;
		this.port = port;
		this.sid = sid;
	}

	public String getUid() {
		return uid;
	}

	public String getPassword() {
		return password;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	@Override
	public String toString() {
		return "UNDevice{uid=" + uid + ", ip=" + ip + ", port=" + port + ", sid=" + sid + "}";
	}
}
