/*
 * Reads a hex or byte payload as two 16-bit fields, serial then amount.
 */
package com.elterix.rtaparser.card;

import com.elterix.rtaparser.util.BitReader;
import com.elterix.rtaparser.util.HexDecoder;

import lombok.Getter;

/**
 * An event's payload: a 16-bit transaction serial and a 16-bit amount.
 */
@Getter
public class EventDetail {
	private Integer serial;
	private Integer amount;
	private boolean processed;

	public void load(String payload) {
		load(HexDecoder.decode(payload), false);
	}

	public void load(byte[] payload, boolean processed) {
		BitReader reader = BitReader.create(HexDecoder.toBits(payload));
		serial = reader.readInteger(16);
		// Null when the payload has under four bytes, since readInteger refuses to run past the
		// end.
		amount = reader.readInteger(16);
		this.processed = processed;
	}
}
