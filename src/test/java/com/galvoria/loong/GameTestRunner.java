package com.galvoria.loong;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never acquires javax.* classes in its sandbox; the project's own
 * javax.microedition layer draws through android.graphics, so it has to be let in.
 */
public class GameTestRunner extends RobolectricTestRunner {
	public GameTestRunner(Class<?> c) throws InitializationError {
		super(c);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m));
		// The package is instrumented so its android.graphics calls reach Robolectric's shadows.
		b.addInstrumentedPackage("javax.microedition.");
		// The configuration is rebuilt from the builder's fields so that shouldAcquire can be
		// overridden.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// javax.microedition is acquired first; every other class keeps the default rule.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}
}
