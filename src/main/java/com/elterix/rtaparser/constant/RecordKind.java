package com.elterix.rtaparser.constant;

/**
 * What an event record's payload describes.
 */
public enum RecordKind {
	EVENT, CONTRACT, TARIFF
}
