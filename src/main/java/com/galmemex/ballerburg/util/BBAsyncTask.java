/*
 * Base for background jobs. call runs callTask and catches any exception, which it logs under the
 * task name plus a random ID. It then returns null, so a failure never reaches the executor.
 */
package com.galmemex.ballerburg.util;

import com.badlogic.gdx.utils.async.AsyncTask;

public abstract class BBAsyncTask implements AsyncTask<Void> {
	private String name;

	public BBAsyncTask(String name){
		this.name = name + ", taskID = " + GameManager.getI().getRandomId();
		BBLogger.i("init task " + name);
	}

	@Override
	public Void call() {
		try {
			callTask();
		}catch (Exception exception){
			BBLogger.e("BBAsyncTask " + name, exception);
		}
		return null;
	}

	/**
	 * Package-private, so only classes in this package can supply the work.
	 */
	abstract void callTask();
}
