/*
 * Gathers shared settings: agent names, a port, two timing values and a look-and-feel class list.
 * It also has two startup helpers, one that configures log4j from a bundled properties file and
 * one that switches Swing to an installed look and feel.
 */
package jp.ixvidor.reversi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;

public class Default {
	public static final String LOG4J_PATH = "/jp/ixvidor/reversi/log4j.properties";

	public static final String PORTAL_AGENT_NAME = "portal";
	public static final String MASTER_AGENT_NAME = "master";
	public static final String PLAYER_AGENT_NAME = "player";
	public static final int MASTER_AGENT_PORT = 9001;

	public static final long MASTER_INTERVAL = 200L;
	public static final long THINKING_TIME = 30000L;

	public static final String[] LOOKANDFEEL_CLASSES = new String[] {
			"com.apple.laf.AquaLookAndFeel", // mac
	};

	/**
	 * Reads LOG4J_PATH from the classpath into Properties and passes them to log4j; an IOException
	 * is swallowed, so configuration is skipped without notice.
	 */
	public static void loadLog4jConfig() {
		InputStream input = Default.class
				.getResourceAsStream(LOG4J_PATH);
		Properties properties = new Properties();

		try {
			properties.load(input);
			input.close();
			PropertyConfigurator.configure(properties);
		} catch (IOException ex) {
		}
	}

	/**
	 * Applies the first installed look and feel named "windows" in any letter case. If setting it
	 * throws, the loop keeps looking, and when nothing matches, the current look and feel stays.
	 */
	public static void loadLookAndFeel() {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();

		for (UIManager.LookAndFeelInfo info : infos) {
			// check name
			if (info.getName().equalsIgnoreCase("windows")) {
				try {
					// set
					UIManager.setLookAndFeel(info.getClassName());
					return;
				} catch (Exception ex) {
				}
			}
		}
	}
}
