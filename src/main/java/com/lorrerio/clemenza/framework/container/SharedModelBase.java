/*
 * Marks a model root as shareable, because doIsShareable returns true. It also gives the model a
 * replaceable Lockable that subclasses reach through the protected field or the getter and setter.
 */
package com.lorrerio.clemenza.framework.container;

import com.lorrerio.clemenza.framework.concurrency.Lockable;

public abstract class SharedModelBase extends ModelRootBase {
	protected Lockable lockable = new Lockable();

	/**
	 * @return the lockable
	 */
	public Lockable getLockable() {
		return lockable;
	}

	/**
	 * @param lockable
	 *            the lockable to set
	 */
	public void setLockable(Lockable lockable) {
		this.lockable = lockable;
	}

	public SharedModelBase(ServiceInstanceBase impl, String modelId) {
		super(impl, modelId);
	}

	public boolean doIsShareable() {
		return true;
	}
}
