/*
 * A run-time guard flag: create returns the only subclass, setReleased writes a volatile flag
 * visible across threads, and assertNotReleased throws IllegalStateException once that flag is
 * set.
 */
package app.guard;

public abstract class ReleaseGuard {

	private ReleaseGuard() {
	}

	/**
	 * 创建一个释放保护器对象。
	 */
	public static ReleaseGuard create() {
		return new ReleasableImpl();
	}

	abstract void setReleased(boolean released);

	public abstract void assertNotReleased();

	private static class ReleasableImpl extends ReleaseGuard {
		private volatile boolean released;

		@Override
		public void setReleased(boolean released) {
			this.released = released;
		}

		@Override
		public void assertNotReleased() {
			if (released) {
				throw new IllegalStateException("Already released");
			}
		}
	}

}
