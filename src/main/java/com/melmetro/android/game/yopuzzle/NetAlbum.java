/*
 * Subclasses run a search and report each found photo, the paging and the final count through
 * listener, which a caller sets before calling search. The protected counters hold the paging
 * state for those subclasses.
 */
package com.melmetro.android.game.yopuzzle;

/**
 * An album of pictures found on the web, filled by a search that runs in the background.
 */
public abstract class NetAlbum {

	/**
	 * Hears a search's results; called on the search's own thread.
	 */
	public interface Listener {

		void onPhotoAdded(String thumbUrl, String url, int total);

		void onPageInfo(int page, int pages);

		void onSearchFinished(int count);
	}

	public Listener listener;
	protected int pageItemCount;
	protected int capacity;
	protected int batchSize;
	protected int currentPage;
	protected int totalPages;

	public abstract String getPhotoUrl(int page);

	public abstract void cancelAndWait();

	public abstract void search(String query);

	public abstract boolean isLoading();

	public abstract boolean hasPage(int page);

	public abstract int getCount();
}
