package hu.jalmetra.EContentViewer;

/**
 * The library's checked exceptions.
 */
public class Exceptions {

	/**
	 * An error of the application with a message that can be shown to the user.
	 */
	public static class ApplicationException extends Exception {
		private static final long serialVersionUID = 1L;

		public ApplicationException(String error) {
			super(error);
		}

		public ApplicationException(String error, Throwable cause) {
			super(error, cause);
		}

		/**
		 * Returns the message given to the constructor.
		 */
		public String getError() {
			return getMessage();
		}
	}

	/**
	 * Thrown by a page factory for a content type it cannot make a page of.
	 */
	public static class ContentTypeNotSupportedException extends ApplicationException {
		private static final long serialVersionUID = 1L;

		public ContentTypeNotSupportedException(int type) {
			// Type 7 gives "Content type not supported: 7".
			super("Content type not supported: " + type);
		}
	}
}
