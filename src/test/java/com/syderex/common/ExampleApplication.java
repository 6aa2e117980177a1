/*
 * Starts a Spring context from this configuration class, which scans the library's packages,
 * registers the MyBatis mappers of the identifier package and enables transactions on one embedded
 * H2 data source. main seeds one row through plain JDBC, reads it back through the serial number
 * service, then evaluates expressions on a Jackson tree; DefaultSerialNumberFactoryServiceTest
 * reuses the same configuration.
 */
package com.syderex.common;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.transaction.annotation.EnableTransactionManagement;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syderex.common.expression.ExpressionEvaluator;
import com.syderex.common.identifier.DefaultSerialNumberFactoryService;
import com.syderex.common.identifier.SerialNumber;
import com.syderex.common.identifier.SerialNumberFactoryService;

/**
 * The README's example: an application's wiring of this library, on an embedded H2 database
 * created from the shipped schema.
 *
 * Arguments: a number, a JSON object, then expressions. The number is stored as the current number
 * of common id 123, the service's answer is printed, then each expression with its value on the
 * JSON as the root.
 */
@Configuration
@ComponentScan("com.syderex.common")
@MapperScan("com.syderex.common.identifier")
@EnableTransactionManagement
public class ExampleApplication {

	@Bean
	public DataSource dataSource() {
		// A unique name gives each context its own in-memory database, so rows inserted in one
		// context are not seen by another; the script must create the serial_number table the
		// inserts use.
		return new EmbeddedDatabaseBuilder().generateUniqueName(true).setType(EmbeddedDatabaseType.H2)
				.addScript("com/syderex/common/identifier/serial_number.sql").build();
	}

	@Bean
	public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
		// The mapper interfaces found by @MapperScan take their sessions from this factory, so
		// they run on the same data source as the JDBC inserts.
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		return factory;
	}

	@Bean
	public DataSourceTransactionManager transactionManager(DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}

	@Bean
	public DefaultSerialNumberFactoryService serialNumberFactoryService() {
		return new DefaultSerialNumberFactoryService();
	}

	public static void main(String[] args) throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
				ExampleApplication.class)) {
			// The row is inserted before the service is called, so its lookup of common id 123
			// finds it; a non-numeric first argument or fewer than two arguments make main throw
			// here or below.
			new JdbcTemplate(context.getBean(DataSource.class)).update(
					"insert into serial_number (common_id, current_number) values (?, ?)", "123",
					Long.parseLong(args[0]));
			SerialNumber serialNumber = context.getBean(SerialNumberFactoryService.class)
					.getCurrentSerialNumber();
			System.out.println("serial number " + serialNumber.getCommonId() + ": "
					+ serialNumber.getCurrentNumber());

			Object root = new ObjectMapper().readTree(args[1]);
			ExpressionEvaluator evaluator = context.getBean(ExpressionEvaluator.class);
			// Arguments from the third on are expressions; with only two arguments nothing is
			// evaluated.
			for (int i = 2; i < args.length; i++) {
				System.out.println(args[i] + " = " + evaluator.getValue(root, args[i]));
			}
		}
	}
}
