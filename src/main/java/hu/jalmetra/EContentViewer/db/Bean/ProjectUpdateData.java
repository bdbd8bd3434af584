package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A project's stored version against the content server's.
 */
public class ProjectUpdateData {
	private final int id;
	private final String name;
	private final int localVersion;
	private final int serverVersion;
	private final int maxFrameworkOnMarket;

	public ProjectUpdateData(int id, String name, int localVersion, int serverVersion, int maxFrameworkOnMarket) {
		this.id = id;
		this.name = name;
		this.localVersion = localVersion;
		this.serverVersion = serverVersion;
		this.maxFrameworkOnMarket = maxFrameworkOnMarket;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * 0 when the project isn't stored, so any server version above 0 counts as newer.
	 */
	public int getLocalVersion() {
		return localVersion;
	}

	public int getServerVersion() {
		return serverVersion;
	}

	/** Whether the server has a newer version than the one stored. */
	public boolean isUpdateable() {
		// Strictly greater: local 3 against server 4 is an update, while 4 against 4 is not.
		return serverVersion > localVersion;
	}

	/** The framework version the server's project needs, that of the app on the market. */
	public int getMaxFrameworkOnMarket() {
		return maxFrameworkOnMarket;
	}
}
