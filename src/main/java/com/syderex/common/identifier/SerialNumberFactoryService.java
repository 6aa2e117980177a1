/*
 * Supplies the current SerialNumber; DefaultSerialNumberFactoryService implements it through a
 * mapper lookup.
 */
package com.syderex.common.identifier;

public interface SerialNumberFactoryService {

	SerialNumber getCurrentSerialNumber();
}
