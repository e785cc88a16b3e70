package com.valdedex.masjidku.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valdedex.masjidku.R;
import com.valdedex.masjidku.displaybitmap.ImageFetcher;
import com.valdedex.masjidku.displaybitmap.Utils;

/**
 * ListView with a footer holding a progress bar and a refresh image. It asks the load-more
 * listener for data when scrolled to the end while armed by setLoadMore(true).
 */
public class LoadMoreListView extends ListView {

	private static final String TAG = "LoadMoreListView";
	
	// footer view
	private RelativeLayout mFooterView;
	private LayoutInflater mInflater;
	private ProgressBar mProgressBarLoadMore;
	public ImageView mImageView;

	// Listener (just one)
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnDetectScrollListener mOnDetectScrollListener;
	// Flag for loading data
	private boolean mIsLoadingMore = false;
	
	/**
	 * This is the arming flag for automatic loads. It is cleared when a load starts and again in
	 * onLoadMoreComplete, so the caller must call setLoadMore(true) again before each further
	 * load.
	 */
	private boolean loadMore = false;
	
	// save the scroll listener
	private OnScrollListener mOnScrollListener;
	private int mCurrentScrollState;
	private ImageFetcher imageFetcher;

	// overrided constructors
	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// init all things
	// including footerView, progressbar
	// and set the listener to detect the end of scrolling
	private void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = (RelativeLayout) mInflater.inflate(R.layout.footer_load_more, this, false);
		mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.progressBar);
		mImageView=(ImageView) mFooterView.findViewById(R.id.refresh);
		// this enables you to design the footerView in the layout tool
		if (!isInEditMode()) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
		}
		// The footer is added in init, before any adapter can be set. Older platforms only accept
		// footers added before setAdapter.
		addFooterView(mFooterView);
		// Manual retry. It shows the progress bar and forwards at once, without checking or
		// setting the loadMore or mIsLoadingMore flags.
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			mImageView.setVisibility(View.GONE);
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			onLoadMore();
			}
		});
	
		

		// This must go to super, because this class's setOnScrollListener only stores the listener
		// that these callbacks forward to.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					view.invalidateViews();
				}
				// Kept so onScroll can skip loading while idle, such as during layout passes that
				// report the end without a user scroll.
				mCurrentScrollState = scrollState;
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
				
				if (imageFetcher != null) {
					// Pause fetcher to ensure smoother scrolling when flinging
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// Before Honeycomb pause image loading on scroll to help
						// with performance
						if (!Utils.hasHoneycomb()) {
							imageFetcher.setPauseWork(true);
						}
					} else {
						imageFetcher.setPauseWork(false);
					}
				}

				
			}
			private int oldTop;
			private int oldFirstVisibleItem;
			private boolean loadingMore;

			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				if(mOnDetectScrollListener!=null)
					onDetectedListScroll(view, firstVisibleItem);
				
				if (mOnLoadMoreListener != null) {
					// When every row, footer included, fits on screen, there is nothing to scroll
					// to, so no load starts.
					if(visibleItemCount==totalItemCount){
						mProgressBarLoadMore.setVisibility(View.GONE);
					}else{
						// With first item 10, 5 visible and 15 in total, 10 + 5 >= 15, so the end
						// is reached. The total includes the footer row.
						this.loadingMore = ((firstVisibleItem + visibleItemCount) >= totalItemCount);
						// A load starts only if none is running, the end is visible, the caller
						// armed loadMore, and the user is scrolling.
						if (!mIsLoadingMore && loadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
							mProgressBarLoadMore.setVisibility(View.VISIBLE);
							mImageView.setVisibility(View.GONE);
							mIsLoadingMore = true;
							loadMore=false;
							onLoadMore();
						}
					}
				}
			}
			
			
			/**
			 * detect whether scrolling goes up or down
			 * and call the listener's method accordingly
			 * @param view
			 * @param firstVisibleItem
			 */
			private void onDetectedListScroll(AbsListView view, int firstVisibleItem) {
				 // Within the same first item, direction comes from the first child's top offset:
				 // a larger top means the content moved down, so the user scrolled up.
				 View child = view.getChildAt(0);
		         int top = (child == null) ? 0 : child.getTop();

		         if (firstVisibleItem == oldFirstVisibleItem) {
		             if (top > oldTop) {
		            	 // Upward events are dropped while the end of the list is visible.
		            	 if(!loadingMore)
		            		 mOnDetectScrollListener.onUpScrolling();
		             } else if (top < oldTop) {
		            	 mOnDetectScrollListener.onDownScrolling();
		             }
		         } else {
		             if (firstVisibleItem < oldFirstVisibleItem && !loadingMore) {
		                 mOnDetectScrollListener.onUpScrolling();
		             } else {
		            	 mOnDetectScrollListener.onDownScrolling();
		             }
		         }
		         
		         oldTop = top;
		         oldFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	/**
	 * Set the adapter for the listView
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	public void setImageFetcher(ImageFetcher imageFetcher) {
		this.imageFetcher=imageFetcher;
	}

	/**
	 * set the listener that receives forwarded scroll events *this listener
	 * will replace the old one*
	 * 
	 * @param l
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The listener is only stored here. The internal listener installed in init forwards every
		// event to it.
		mOnScrollListener = l;
	}

	/**
	 * set the custom listener
	 * 
	 * @param onDetectScrollListener
	 */
	public void setOnDetectScrollListener(OnDetectScrollListener onDetectScrollListener) {
		this.mOnDetectScrollListener = onDetectScrollListener;
	}

	/**
	 * set the custom listener Loading more
	 * 
	 * @param onLoadMoreListener
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Forward the load more request to the listener
	 */
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore");

		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Notify the loading more operation has finished
	 */
	public void onLoadMoreComplete() {
		// Clearing loadMore here too means one completion never re-arms automatic loading by
		// itself.
		loadMore=false;
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}

	/**
	 * Interface definition for a callback to be invoked when list reaches the
	 * last item the the last row
	 */
	public interface OnLoadMoreListener {
		/**
		 * Called when the list reaches the last item (the last row of the
		 * list)
		 */
		public void onLoadMore();
	}

	public interface OnDetectScrollListener {
		/**
		 * Called when the list is scrolled up
		 */
		public void onUpScrolling();
		/**
		 * Called when the list is scrolled down
		 */
		public void onDownScrolling();
		
	}
	
	public boolean getLoadMore() {
		return loadMore;
	}
	
	public void setLoadMore(boolean set) {
		loadMore=set;
	}
}
