/*
 * Configures log4j from properties to attach a LogAppender to one logger and registers a listener
 * on it. The listener should get one logged event holding the laid-out text and the stack trace
 * lines, then a closed event when log4j shuts down.
 */
package jp.ixvidor.util.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Test;

public class LogAppenderTest {
	@Test
	public void listenerReceivesLoggedAndClosedEvents() {
		Properties properties = new Properties();
		properties.setProperty("log4j.logger.appendertest", "INFO, events");
		// Additivity false keeps these events away from the root logger's appenders.
		properties.setProperty("log4j.additivity.appendertest", "false");
		properties.setProperty("log4j.appender.events", LogAppender.class.getName());
		properties.setProperty("log4j.appender.events.layout", "org.apache.log4j.PatternLayout");
		properties.setProperty("log4j.appender.events.layout.ConversionPattern", "%p %m");
		PropertyConfigurator.configure(properties);

		final ArrayList<LogAppenderEvent> events = new ArrayList<LogAppenderEvent>();
		// The appender looked up below is the instance PropertyConfigurator created under the name
		// events.
		Logger logger = Logger.getLogger("appendertest");

		((LogAppender) logger.getAppender("events")).addLogAppenderListener(new LogAppenderListener() {
			public void perfrom(LogAppenderEvent event) {
				events.add(event);
			}
		});
		// DEBUG is below this logger's INFO level, so no event is fired.
		logger.debug("hidden");
		logger.error("failed", new IllegalStateException("broken"));
		// Shutdown closes the appender, which fires the second event.
		LogManager.shutdown();

		assertEquals(2, events.size());
		LogAppenderLoggedEvent logged = (LogAppenderLoggedEvent) events.get(0);
		// The %p %m layout gives the level and the message separated by a space.
		assertEquals("ERROR failed", logged.getLog());
		assertEquals("java.lang.IllegalStateException: broken", logged.getThrowableStrRep()[0]);
		assertTrue(events.get(1) instanceof LogAppenderClosedEvent);
	}
}
