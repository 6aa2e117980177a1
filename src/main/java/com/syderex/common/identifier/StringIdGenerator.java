package com.syderex.common.identifier;

/**
 * This is the text counterpart of NumberIdGenerator. Each call returns a unique identifier.
 */
public interface StringIdGenerator {
	/**
	 * <p>
	 * 生成一个标识。
	 * </p>
	 * 
	 * @return 返回唯一的标识。
	 */
	String generateId();
}
