/*
 * Used in harness runs: marks every image selected, refreshes the grid, waits three seconds, then
 * clicks the detect button to start detection.
 */
package com.briverix.facedetect;

class AutoSelectRunnable implements Runnable {
	final ImageSelectPage page;
	AutoSelectRunnable(ImageSelectPage myPage) {
		page=myPage;
	}

	@Override
	public void run() {
	
			for (int i = 0; i < ImageSelectPage.images.length; i++) {
				ImageSelectPage.selected[i] = true;
			}
			page.adapter.notifyDataSetChanged();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			page.detectButton.performClick();

		}
	}
