package com.ibm.aurora.rare.core;

import com.ibm.aurora.rare.IInputManager;
import com.ibm.aurora.rare.IOutputManager;
import com.ibm.aurora.rare.IVariationsInitializationHandle;
import com.ibm.aurora.rare.core.parameter.ScopeParentParameter;
import com.ibm.aurora.rare.core.utils.XMLHelperD4J;
import com.ibm.aurora.rare.core.variationengine.VariationTree;
import com.ibm.aurora.rare.logging.LoggingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * A handle for initializing the VariationsProvider with
 * the variations it is interested in.
 *
 */
public class VariationsInitializationHandle implements
		IVariationsInitializationHandle {
	
	/**
	 * ctor for variations initialization handle
	 */
	public VariationsInitializationHandle(IInputManager inputManager,
			IOutputManager outputManager, LoggingManager loggingManager) {

		mInputManager = inputManager;
		mOutputManager = outputManager;
		mVariationTreeMap = new HashMap<String, VariationTree>();
		mResolvedVariationTreeMap = new HashMap<String, ScopeParentParameter>();
		mResources = new HashMap<Class<?>, Object>();
		// set up XML helper
		setResource(XMLHelperD4J.class, new XMLHelperD4J());
		mLoggingManager = loggingManager;
	}

	@Override
	public IInputManager getInputManager() {
		return mInputManager;
	}

	@Override
	public IOutputManager getOutputManager() {
		return mOutputManager;
	}

	    /**
         * Stores the resource for the given class.
         * @return the resource previously stored for that class (or null).
         */
        @SuppressWarnings("hiding")
	@Override
        public final <T> T setResource(Class<T> class_, T resourceObj) {
          return (T) mResources.put(class_, resourceObj);
        }

        /**
         * Gets the resource
         * @return an object of the class specified.
         */
        @Override    
        public <T> T getResource(Class<T> class_) {
          return (T) mResources.get(class_);
        }

	/**
	 * Mark that we no longer wish to continue initialization
	 */
	@Override
	public void cancel() {
		mCanceled = true;
	}

	/**
	 * If we no longer wish to continue initialization
	 * @return
	 */
	@Override
	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * Gets the VariationTree for the specified class name (or null if not
	 * initialized).
	 */
	public VariationTree getVariationTree(String className) {
		return mVariationTreeMap.get(className);
	}

	/**
	 * Gets the logging manager
	 */
	public LoggingManager getLoggingManager() {
		return mLoggingManager;
	}

	/**
	 * Sets the root VariationTree for the specified class name.
	 */
	protected void setVariationTree(String className,
			VariationTree variationTree) {
		mVariationTreeMap.put(className, variationTree);
	}

	/**
	 * Gets the resolved VariationTree for a class name and variation key
	 * (or null if not initialized).
	 */
	public ScopeParentParameter getResolvedVariationTree(String className,
			String variationKey) {
		return mResolvedVariationTreeMap.get(generateVariationClassKey(
				className, variationKey));
	}

	/**
	 * Sets the resolved VariationTree (applied onto the base VariationTree).
	 */
	protected void setResolvedVariationTree(String className,
			String variationKey, ScopeParentParameter resolvedVariationTree) {
		mResolvedVariationTreeMap.put(generateVariationClassKey(className,
				variationKey), resolvedVariationTree);
	}

	/**
	 * Generates a simple key from a class name and variation key.
	 */
	private String generateVariationClassKey(String className,
			String variationKey) {
		return className + ':' + variationKey;
	}

	private final IInputManager mInputManager;
	private final IOutputManager mOutputManager;
	
	private final Map<String, VariationTree> mVariationTreeMap;
	private final Map<String, ScopeParentParameter> mResolvedVariationTreeMap;
	private final Map<Class<?>, Object> mResources;
	private final LoggingManager mLoggingManager;

	private volatile boolean mCanceled = false;
}
