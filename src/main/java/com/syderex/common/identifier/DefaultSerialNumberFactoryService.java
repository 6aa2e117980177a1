/*
 * Reads the current serial number through SerialNumberMapper in a read-only transaction, passing
 * the same fixed id on every call.
 */
package com.syderex.common.identifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class DefaultSerialNumberFactoryService implements SerialNumberFactoryService {

	
	@Autowired
	private SerialNumberMapper serialNumberMapper;
	
	@Override
	@Transactional(readOnly=true)
	public SerialNumber getCurrentSerialNumber() {
		return serialNumberMapper.selectSerialNumber("123");
	}

}
