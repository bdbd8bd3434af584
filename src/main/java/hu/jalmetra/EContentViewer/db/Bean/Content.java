package hu.jalmetra.EContentViewer.db.Bean;

/**
 * A content (page) of a project in one language: its type tells which page shows it.
 */
public class Content {
	private int id;
	private String lang;
	private int type;
	private String title;
	private String content_start;
	private int audioId;
	private int categoryGroup;

	public Content(int id, String lang, int type, String title, String content_start, int audioId, int categoryGroup) {
		this.id = id;
		this.lang = lang;
		this.type = type;
		this.title = title;
		this.content_start = content_start;
		this.audioId = audioId;
		this.categoryGroup = categoryGroup;
	}

	/**
	 * Together with the language, it is the key PageFactory looks a content up by.
	 */
	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	/**
	 * PageFactory puts it in the exception when it makes no page for the content.
	 */
	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/** The HTML of the content's body; null when it has none. */
	public String getContent_start() {
		return content_start;
	}

	/** The id of the content's sound file; 0 when it has none. */
	public int getAudioId() {
		return audioId;
	}

	/** The category group the content belongs to; 0 when none. */
	public int getCategoryGroup() {
		return categoryGroup;
	}
}
