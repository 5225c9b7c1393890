package com.rentalor.pushservice.appclient;

import java.nio.ByteBuffer;

/**
 * Raw push frame: a 4-byte big-endian header holding the body length, then the body.
 */
public class BasePacket {
	public static final int HEADER_SIZE = 4;

	byte[] header = new byte[HEADER_SIZE];
	byte[] body = new byte[0];
	int bodySize = 0;

	public byte[] getHeader() {
		return header;
	}

	// 읽어 들인 헤더에서 body 크기를 구하고 body 버퍼를 잡는다.
	public void decodeHeader() {
		bodySize = ByteBuffer.wrap(header).getInt();
		body = new byte[bodySize];
	}

	public byte[] getBody() {
		return body;
	}

	public int getBodySize() {
		return bodySize;
	}

	public void setBody(byte[] body) {
		this.body = body;
		bodySize = body.length;
		header = ByteBuffer.allocate(HEADER_SIZE).putInt(bodySize).array();
	}

	public byte[] getHeaderAndBody() {
		return ByteBuffer.allocate(HEADER_SIZE + bodySize).put(header).put(body, 0, bodySize).array();
	}
}
