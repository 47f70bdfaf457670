/*
 * Holds one attachment's download progress, converting it into a percentage and a localized status
 * line. Once setProgressBar attaches views, each size or completion update posts a runnable
 * through the handler to refresh the bar and the label.
 */
package com.fennolix.attachments;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolix.droid20.nitroid.R;
import com.fennolix.nitroid.MainApp;
import com.fennolix.nitroid.helpers.FileType;

public class DownloadStatus
{
	/**
	 * Stays -1 until a positive total is known; bProgressive mirrors that.
	 */
	public int mMaxSize=-1;
	public int mDownloaded=0;
	public int mPercent=0;
	
	public boolean bProgressive=false;
	public boolean bCompleted=false;
	
	public String mAttID;
	
	public DownloadStatus(String AttID)
	{
		mAttID=AttID;
	}
	
	
	public String getStatus()
	{
		// Completed with bytes gives "complete (size)"; completed with zero bytes gives "failed";
		// in progress with a known total gives "X of Y"; otherwise "X downloaded", or
		// "downloading" if nothing has arrived yet.
		return bCompleted ? ( mDownloaded>0? String.format(MainApp.Instance.getString(R.string.download_complete_s), FileType.formatFileSize(mDownloaded)) : String.format(MainApp.Instance.getString(R.string.download_failed)) )  : (bProgressive? String.format(MainApp.Instance.getString(R.string.downloaded_s_of_s), FileType.formatFileSize(mDownloaded) ,  FileType.formatFileSize(mMaxSize)) :   (mDownloaded>0? String.format(MainApp.Instance.getString(R.string.downloaded_s), FileType.formatFileSize(mDownloaded)) : String.format(MainApp.Instance.getString(R.string.downloading_))) );  
	}

	public void setMaxSize(int nMax)
	{
		mMaxSize=nMax;
		if(mDownloaded>mMaxSize)
		{
			mDownloaded=mMaxSize;
		}
		
		bProgressive=(nMax>0);
		updatePercent();
	}
	
	public void setComplete()
	{
		bCompleted=true;
		updatePercent();
	}
	
	private void updatePercent()
	{
		if(mMaxSize>0)
		{
			// The long cast keeps mDownloaded*100 from overflowing above about 21 MB; for example,
			// 512 of 2048 bytes gives 25.
			mPercent=(int)(((long)mDownloaded*100)/mMaxSize);
		}
		else
		{
			mPercent=0;
		}
		
		// mHandler is set together with mProgressBar, so it is non-null here. Removing pending
		// runnables before posting keeps a burst of updates down to one refresh.
		if(mProgressBar!=null && mProgressBar.isShown())
		{
			if(bCompleted)
			{
				mHandler.removeCallbacks(incompleteRunnable);
				mHandler.removeCallbacks(completeRunnable);
				mHandler.post(completeRunnable);
			}
			else
			{
				mHandler.removeCallbacks(incompleteRunnable);
				mHandler.post(incompleteRunnable);
			}
			
		}
	}
	
	public void setDownloaded(int n)
	{
		mDownloaded = n;
		// only clamp once the total size is known
		if(mMaxSize>0 && mDownloaded>mMaxSize)
		{
			mDownloaded=mMaxSize;
		}
		
		updatePercent();
	}

	public ProgressBar mProgressBar=null;
	public TextView mStatusTextView=null;
	
	public void setProgressBar(ProgressBar pb,TextView tvStat)
	{
		mProgressBar=pb;
		mStatusTextView=tvStat;
		mHandler=new Handler();
		
	}
	
	protected Handler mHandler=null;
	
	protected Runnable completeRunnable= new Runnable()
	{
		
		@Override
		public void run() {
			// On completion the bar is hidden and only the final text remains.
			mProgressBar.setVisibility(android.view.View.GONE);
			mStatusTextView.setText(getStatus());
			
		}
	};
	
	protected Runnable incompleteRunnable= new Runnable()
	{
		
		@Override
		public void run() {
			
			if(bProgressive)
			{
				mProgressBar.setIndeterminate(false);
				mProgressBar.setMax(100);
				mProgressBar.setProgress(mPercent);
			}
			else
			{
				// With no known total, the bar spins indeterminately instead of showing a
				// percentage.
				mProgressBar.setIndeterminate(true);
				mProgressBar.setProgress(5);
			}
			mStatusTextView.setText(getStatus());
			
		}
	};
}
