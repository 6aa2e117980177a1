package com.syderex.common.identifier;

/**
 * 
 * <p>
 * 标识生成接口，用于统一各种标识生成。
 * </p>
 * 
 */
public interface NumberIdGenerator {
	/**
	 * <p>
	 * 生成一个标识。
	 * </p>
	 * 
	 * @return 返回唯一的标识。
	 */
	long generateId();
}
