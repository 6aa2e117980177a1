/*
 * Checks that the serial number service returns only the row of common id 123: with another id
 * stored it gives null, and once 123 is stored it gives that row. ExampleApplication supplies the
 * context, whose uniquely named embedded database starts empty for this test.
 */
package com.syderex.common.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.syderex.common.ExampleApplication;

public class DefaultSerialNumberFactoryServiceTest {

	@Test
	public void readsTheRowOfCommonId123() {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				ExampleApplication.class)) {
			SerialNumberFactoryService service = context.getBean(SerialNumberFactoryService.class);
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean(DataSource.class));
			// A row under another id must not be picked up.
			jdbc.update("insert into serial_number (common_id, current_number) values (?, ?)", "9", 5L);
			assertNull(service.getCurrentSerialNumber());

			jdbc.update("insert into serial_number (common_id, current_number) values (?, ?)", "123", 42L);
			SerialNumber serialNumber = service.getCurrentSerialNumber();
			assertEquals("123", serialNumber.getCommonId());
			assertEquals(42L, serialNumber.getCurrentNumber());
		}
	}
}
