/*
 * Loads a SerialNumber by its common id; DefaultSerialNumberFactoryService calls it inside a
 * read-only transaction.
 */
package com.syderex.common.identifier;

public interface SerialNumberMapper {
	SerialNumber selectSerialNumber(String commonId);
}
