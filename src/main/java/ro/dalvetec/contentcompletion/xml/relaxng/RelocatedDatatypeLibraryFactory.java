/*
 * Serves datatype libraries first from the decorated factory. When that returns null, the library
 * is looked up in a relocated copy of the datatypes API, found by reflection in a classloader. The
 * relocated API is loaded at most once, on first need. If the classloader is missing, or any class
 * or method is missing, it stays null for good. Fallback results are cached by library URI, null
 * included. Relocated objects are wrapped in classes that implement the standard interfaces. These
 * turn each call into a reflective call, pass ValidationContext arguments as proxies, and convert
 * relocated DatatypeExceptions into standard ones.
 */
package ro.dalvetec.contentcompletion.xml.relaxng;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.relaxng.datatype.Datatype;
import org.relaxng.datatype.DatatypeBuilder;
import org.relaxng.datatype.DatatypeException;
import org.relaxng.datatype.DatatypeLibrary;
import org.relaxng.datatype.DatatypeLibraryFactory;
import org.relaxng.datatype.DatatypeStreamingValidator;
import org.relaxng.datatype.ValidationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decorates a {@link DatatypeLibraryFactory}: when the decorated one
 * cannot provide a library, the factory looks it up through the relocated copy
 * of the datatypes API, found by reflection in the given classloader.
 * <br><br>
 *
 * The relocated objects are wrapped so that they are exposed through the standard
 * interfaces; the {@link ValidationContext} arguments are handed to them through
 * dynamic proxies of the relocated <code>ValidationContext</code> interface.<br><br>
 *
 * If the classloader is not set or the relocated API is not present, this factory
 * behaves like the decorated one.
 */
public class RelocatedDatatypeLibraryFactory implements DatatypeLibraryFactory {

	/**
	 * Logger.
	 */
	private static final Logger log = LoggerFactory.getLogger(RelocatedDatatypeLibraryFactory.class.getName());

	/**
	 * Package of the interfaces of the relocated datatypes API.
	 */
	private static final String PACKAGE_PREFIX = "nu.validator.vendor.relaxng.datatype.";

	/**
	 * Decorated datatype library factory.
	 */
	private final DatatypeLibraryFactory delegateFactory;

	/**
	 * Classloader from which the relocated library is looked up.
	 */
	private final ClassLoader classLoader;
	
	/**
	 * Caches the resolutions, including the library that was not found.
	 */
	private final Map<String, DatatypeLibrary> libraryCache = new HashMap<>();

	/**
	 * Reflective access to the relocated datatypes api.
	 */
	private RelocatedDatatypeApi relocatedApi;

	/**
	 * True if an attempt to load the relocated api already took place.
	 */
	private boolean relocatedLoaded;

	/**
	 * Constructor.
	 *
	 * @param delegateFactory Decorated factory.
	 * @param classLoader Classloader from which the relocated library is looked up. Can be null.
	 */
	public RelocatedDatatypeLibraryFactory(DatatypeLibraryFactory delegateFactory, ClassLoader classLoader) {
		// The delegate is asked on every call, before the cache, so its answers always take
		// precedence.
		this.delegateFactory = delegateFactory;
		this.classLoader = classLoader;
	}

	/**
	 * @see org.relaxng.datatype.DatatypeLibraryFactory#createDatatypeLibrary(String)
	 */
	@Override
	public DatatypeLibrary createDatatypeLibrary(String library) {
		// The fallback is used only when the delegate returns null.
		DatatypeLibrary res = delegateFactory.createDatatypeLibrary(library);
		if (res == null){
			// containsKey is used rather than a null check, so a library found nowhere is cached
			// as null and not searched for again.
			if (libraryCache.containsKey(library)) {
				res = libraryCache.get(library);
			} else {
				res = createRelocatedLibrary(library);
				libraryCache.put(library, res);
			}
		}
		return res;
	}

	/**
	 * Creates a relocated datatype library for it.
	 *
	 * @param library Library to create.
	 *
	 * @return the created library or <code>null</code> if the library was not found.
	 */
	private DatatypeLibrary createRelocatedLibrary(String library) {
		DatatypeLibrary res = null;

		// Null means no relocated API is available, so the result stays null.
		RelocatedDatatypeApi api = getRelocatedApi();
		if (api != null) {
			// Factories are tried in ServiceLoader order, and the first one returning a library
			// wins.
			for (Object factoryInstance : api.getFactories()) {
				Object libraryInstance = api.invokeUnchecked(api.createLibraryMethod, factoryInstance, library);
				if (libraryInstance != null) {
					if (log.isDebugEnabled()) {
						log.debug("Datatype library '" + library + "' provided by the relocated " + factoryInstance);
					}
					// The wrapper keeps the api, so every later call goes through its Method
					// handles.
					res = new DatatypeLibraryWrapper(api, libraryInstance);
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Loads the relocated datatypes library if not already attempted.
	 *
	 * @return the relocated datatypes api or null if it is not available.
	 */
	private RelocatedDatatypeApi getRelocatedApi() {
		// The flag is set before loading, so a failed load, which leaves the api null, is not
		// tried again.
		if (!relocatedLoaded) {
			relocatedLoaded = true;
			relocatedApi = RelocatedDatatypeApi.load(classLoader);
		}
		return relocatedApi;
	}

	/**
	 * The classes of the relocated datatypes library, looked up by reflection.
	 */
	private static class RelocatedDatatypeApi {
		/**
		 * Proxies implement this interface, and the methods that take a context are looked up with
		 * it as a parameter type.
		 */
		private final Class<?> validationContextClass;
		/**
		 * Used to recognize relocated checked exceptions so they can be converted.
		 */
		private final Class<?> datatypeExceptionClass;
		/**
		 * Service type under which ServiceLoader finds the relocated factories.
		 */
		private final Class<?> datatypeLibraryFactoryClass;

		/**
		 * Each Method is resolved once, by name and by parameter types that mirror the standard
		 * interfaces, then shared by all wrappers.
		 */
		private final Method createLibraryMethod;
		private final Method createBuilderMethod;
		private final Method createDatatypeMethod;
		private final Method addParameterMethod;
		private final Method createBuilderDatatypeMethod;
		private final Method isValidMethod;
		private final Method checkValidMethod;
		private final Method createStreamingValidatorMethod;
		private final Method createValueMethod;
		private final Method sameValueMethod;
		private final Method valueHashCodeMethod;
		private final Method getIdTypeMethod;
		private final Method isContextDependentMethod;
		private final Method addCharactersMethod;
		private final Method isValidStreamingMethod;
		private final Method checkValidStreamingMethod;

		/**
		 * Used both for the ServiceLoader lookup and as the defining loader of the context
		 * proxies.
		 */
		private final ClassLoader loader;

		/**
		 * Filled on the first getFactories call and reused afterwards.
		 */
		private List<Object> factories;

		/**
		 * Any missing class or method throws out of the constructor, so a partly resolved api is
		 * never built.
		 */
		private RelocatedDatatypeApi(ClassLoader loader) throws ClassNotFoundException, NoSuchMethodException {
			this.loader = loader;

			validationContextClass = loadClass(loader, "ValidationContext");
			datatypeExceptionClass = loadClass(loader, "DatatypeException");
			datatypeLibraryFactoryClass = loadClass(loader, "DatatypeLibraryFactory");
			Class<?> datatypeLibraryClass = loadClass(loader, "DatatypeLibrary");
			Class<?> datatypeBuilderClass = loadClass(loader, "DatatypeBuilder");
			Class<?> datatypeClass = loadClass(loader, "Datatype");
			Class<?> streamingValidatorClass = loadClass(loader, "DatatypeStreamingValidator");

			createLibraryMethod = datatypeLibraryFactoryClass.getMethod(
					"createDatatypeLibrary", String.class);

			createBuilderMethod = datatypeLibraryClass.getMethod(
					"createDatatypeBuilder", String.class);
			createDatatypeMethod = datatypeLibraryClass.getMethod(
					"createDatatype", String.class);

			// The third parameter type is the relocated ValidationContext, so the argument passed
			// must be a proxy from toProxy.
			addParameterMethod = datatypeBuilderClass.getMethod(
					"addParameter", String.class, String.class, validationContextClass);
			createBuilderDatatypeMethod = datatypeBuilderClass.getMethod("createDatatype");

			isValidMethod = datatypeClass.getMethod(
					"isValid", String.class, validationContextClass);
			checkValidMethod = datatypeClass.getMethod(
					"checkValid", String.class, validationContextClass);
			createStreamingValidatorMethod = datatypeClass.getMethod(
					"createStreamingValidator", validationContextClass);
			createValueMethod = datatypeClass.getMethod(
					"createValue", String.class, validationContextClass);
			sameValueMethod = datatypeClass.getMethod(
					"sameValue", Object.class, Object.class);
			valueHashCodeMethod = datatypeClass.getMethod(
					"valueHashCode", Object.class);
			getIdTypeMethod = datatypeClass.getMethod("getIdType");
			isContextDependentMethod = datatypeClass.getMethod("isContextDependent");

			// Primitive parameter types must match exactly: char[], int, int.
			addCharactersMethod = streamingValidatorClass.getMethod(
					"addCharacters", char[].class, int.class, int.class);
			isValidStreamingMethod = streamingValidatorClass.getMethod("isValid");
			checkValidStreamingMethod = streamingValidatorClass.getMethod("checkValid");
		}

		/**
		 * Loads the whole api. If anything is missing, it can not be used at all.
		 */
		private static RelocatedDatatypeApi load(ClassLoader loader) {
			RelocatedDatatypeApi res = null;
			// With no classloader there is nothing to search, and null is returned.
			if (loader != null) {
				try {
					res = new RelocatedDatatypeApi(loader);
				}
				catch (ClassNotFoundException e) {
					// A missing class only means the relocated API is not present, so it is logged
					// at debug level.
					if (log.isDebugEnabled()) {
						log.debug("No relocated datatype API in " + loader + ": " + e.getMessage());
					}
				}
				catch (NoSuchMethodException e) {
					// The classes exist but a method does not match. This is logged as a warning,
					// and the whole API is ignored.
					log.warn("The relocated datatype API from " + loader + " is "
							+ "not a mirror of the standard one, datatype libraries using it are ignored", e);
				}
			}
			return res;
		}

		private static Class<?> loadClass(ClassLoader loader, String name) throws ClassNotFoundException {
			// The class is loaded without being initialized, for example PACKAGE_PREFIX followed
			// by "Datatype".
			return Class.forName(PACKAGE_PREFIX + name, false, loader);
		}

		/**
		 * Returns the instances of the relocated library factories.
		 */
		private List<Object> getFactories() {
			// The list is created before the lookup. A failed lookup therefore leaves a cached,
			// possibly partial or empty list, and is not tried again.
			if (factories == null) {
				factories = new ArrayList<>();
				try {
					Iterator<?> factoryIterator = ServiceLoader.load(datatypeLibraryFactoryClass, loader).iterator();
					while (hasNextSafely(factoryIterator)) {
						try {
							// A provider that fails to instantiate is logged and skipped, and the
							// loop goes on.
							factories.add(factoryIterator.next());
						}
						catch (Error | RuntimeException e) {
							log.warn("Cannot instantiate a relocated datatype library factory", e);
						}
					}
				}
				catch (Error | RuntimeException e) {
					// Catches failures of the lookup itself. Factories already added are kept.
					log.warn("Cannot look up the relocated datatype library factories", e);
				}
			}
			return factories;
		}

		private static boolean hasNextSafely(Iterator<?> iterator) {
			boolean res = false;
			try {
				// Returning false on failure ends the iteration, instead of letting the error
				// escape.
				res = iterator.hasNext();
			}
			catch (Error | RuntimeException e) {
				log.warn("Cannot read the relocated datatype library factories", e);
			}
			return res;
		}

		/**
		 * Invokes a method whose declared exceptions are not expected.
		 */
		private Object invokeUnchecked(Method method, Object target, Object... arguments) {
			try {
				// InvocationTargetException is unwrapped, so callers see the relocated method's
				// own exception instead of the reflection wrapper.
				return method.invoke(target, arguments);
			}
			catch (InvocationTargetException e) {
				throw unwrapException(method, e.getCause());
			}
			catch (IllegalAccessException | IllegalArgumentException e) {
				// Reflection misuse, such as a wrong argument type, is reported as an
				// IllegalStateException.
				throw new IllegalStateException("Cannot invoke the relocated " + method.getName(), e);
			}
		}

		/**
		 * Invokes a method that can throw a DatatypeException.
		 */
		private Object invokeChecked(Method method, Object target, Object... arguments)
				throws DatatypeException {
			try {
				return method.invoke(target, arguments);
			}
			catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// A relocated DatatypeException is turned into the standard one, so callers
				// catching DatatypeException still work.
				if (datatypeExceptionClass.isInstance(cause)) {
					throw toDatatypeException(cause);
				}
				// Any other cause is handled as in invokeUnchecked.
				throw unwrapException(method, cause);
			}
			catch (IllegalAccessException | IllegalArgumentException e) {
				throw new IllegalStateException("Cannot invoke the relocated " + method.getName(), e);
			}
		}

		private static RuntimeException unwrapException(Method method, Throwable cause) {
			RuntimeException res;
			// Runtime exceptions are returned as they are, for the caller to throw. Errors are
			// thrown right here. Checked exceptions are wrapped in IllegalStateException.
			if (cause instanceof RuntimeException) {
				res = (RuntimeException) cause;
			}
			else if (cause instanceof Error) {
				throw (Error) cause;
			}
			else {
				res = new IllegalStateException("The relocated " + method.getName() + " failed", cause);
			}
			return res;
		}

		private DatatypeException toDatatypeException(Throwable relocatedException) {
			int index = DatatypeException.UNKNOWN;
			try {
				// getIndex is read by reflection. If that fails, the index stays UNKNOWN.
				index = (Integer) datatypeExceptionClass.getMethod("getIndex").invoke(relocatedException);
			}
			catch (ReflectiveOperationException | RuntimeException e) {
				if (log.isDebugEnabled()) {
					log.debug("Cannot read the index of " + relocatedException, e);
				}
			}
			DatatypeException res;
			// An UNKNOWN index uses the constructor that takes only a message. Any other index,
			// for example 3, is kept as new DatatypeException(3, message).
			if (index == DatatypeException.UNKNOWN) {
				res = new DatatypeException(relocatedException.getMessage());
			}
			else {
				res = new DatatypeException(index, relocatedException.getMessage());
			}
			return res;
		}

		/**
		 * Creates a proxy of the relocated <code>ValidationContext</code> backed by
		 * the given one.
		 */
		private Object toProxy(ValidationContext context) {
			Object res = null;
			// A null context stays null, so the relocated method receives null.
			if (context != null) {
				InvocationHandler handler = new ValidationContextHandler(context);
				// A new proxy is made on every call. It is defined in the relocated loader so its
				// interface type matches the reflected methods.
				res = Proxy.newProxyInstance(loader, new Class<?>[]{validationContextClass}, handler);
			}
			return res;
		}
	}

	/**
	 * Forwards the calls made on the relocated {@link ValidationContext} to
	 * the given validation context.
	 */
	private static class ValidationContextHandler implements InvocationHandler {
		private final ValidationContext context;

		private ValidationContextHandler(ValidationContext context) {
			this.context = context;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] arguments) {
			// The four ValidationContext methods are forwarded to the wrapped context. The Object
			// methods are answered here.
			String name = method.getName();
			Object res;
			if ("resolveNamespacePrefix".equals(name)) {
				res = context.resolveNamespacePrefix((String) arguments[0]);
			}
			else if ("getBaseUri".equals(name)) {
				res = context.getBaseUri();
			}
			else if ("isUnparsedEntity".equals(name)) {
				res = context.isUnparsedEntity((String) arguments[0]);
			}
			else if ("isNotation".equals(name)) {
				res = context.isNotation((String) arguments[0]);
			}
			else if ("toString".equals(name)) {
				res = "Relocated " + context;
			}
			else if ("hashCode".equals(name)) {
				// hashCode and equals are based on identity, so a proxy equals only itself.
				res = System.identityHashCode(proxy);
			}
			else if ("equals".equals(name)) {
				res = (proxy == arguments[0]);
			}
			else {
				// Any other method, such as a default method added to the relocated interface,
				// fails.
				throw new UnsupportedOperationException("Not a validation context method: " + method);
			}
			return res;
		}
	}

	/**
	 * Exposes a relocated datatype library as a built-in one.
	 */
	private static class DatatypeLibraryWrapper implements DatatypeLibrary {
		private final RelocatedDatatypeApi api;
		private final Object libraryInstance;

		private DatatypeLibraryWrapper(RelocatedDatatypeApi api, Object libraryInstance) {
			this.api = api;
			this.libraryInstance = libraryInstance;
		}

		@Override
		public DatatypeBuilder createDatatypeBuilder(String baseTypeName)
				throws DatatypeException {
			// Checked creation failures come back as standard DatatypeExceptions.
			Object builderInstance = api.invokeChecked(
					api.createBuilderMethod, libraryInstance, baseTypeName);
			return new DatatypeBuilderWrapper(api, builderInstance);
		}

		@Override
		public Datatype createDatatype(String typeName) throws DatatypeException {
			Object datatypeInstance = api.invokeChecked(
					api.createDatatypeMethod, libraryInstance, typeName);
			return new DatatypeWrapper(api, datatypeInstance);
		}
	}

	/**
	 * Exposes a relocated datatype builder as a built-in one.
	 */
	private static class DatatypeBuilderWrapper implements DatatypeBuilder {
		private final RelocatedDatatypeApi api;
		private final Object builderInstance;

		private DatatypeBuilderWrapper(RelocatedDatatypeApi api, Object builderInstance) {
			this.api = api;
			this.builderInstance = builderInstance;
		}

		@Override
		public void addParameter(String name, String value, ValidationContext context)
				throws DatatypeException {
			// The standard context is converted to a proxy, because the relocated method declares
			// the relocated context type.
			api.invokeChecked(api.addParameterMethod, builderInstance, name, value, api.toProxy(context));
		}

		@Override
		public Datatype createDatatype() throws DatatypeException {
			Object datatypeInstance = api.invokeChecked(api.createBuilderDatatypeMethod, builderInstance);
			return new DatatypeWrapper(api, datatypeInstance);
		}
	}

	/**
	 * Exposes a relocated datatype as a built-in one.
	 */
	private static class DatatypeWrapper implements Datatype {
		private final RelocatedDatatypeApi api;
		private final Object datatypeInstance;

		private DatatypeWrapper(RelocatedDatatypeApi api, Object datatypeInstance) {
			this.api = api;
			this.datatypeInstance = datatypeInstance;
		}

		@Override
		public boolean isValid(String literal, ValidationContext context) {
			// The boxed Boolean from reflection is unboxed. A null result would fail here.
			return (Boolean) api.invokeUnchecked(
					api.isValidMethod, datatypeInstance, literal, api.toProxy(context));
		}

		@Override
		public void checkValid(String literal, ValidationContext context) throws DatatypeException {
			api.invokeChecked(api.checkValidMethod, datatypeInstance, literal, api.toProxy(context));
		}

		@Override
		public DatatypeStreamingValidator createStreamingValidator(ValidationContext context) {
			Object validatorInstance = api.invokeUnchecked(
					api.createStreamingValidatorMethod, datatypeInstance, api.toProxy(context));
			// The streaming validator is wrapped too, so its calls also go through reflection.
			return new StreamingValidatorWrapper(api, validatorInstance);
		}

		@Override
		public Object createValue(String literal, ValidationContext context) {
			// The value is returned as the relocated datatype's own object. It is meant to be
			// passed back unchanged to sameValue and valueHashCode.
			return api.invokeUnchecked(api.createValueMethod, datatypeInstance, literal, api.toProxy(context));
		}

		@Override
		public boolean sameValue(Object value1, Object value2) {
			return (Boolean) api.invokeUnchecked(
					api.sameValueMethod, datatypeInstance, value1, value2);
		}

		@Override
		public int valueHashCode(Object value) {
			// The boxed Integer is unboxed. A null result would fail here.
			return (Integer) api.invokeUnchecked(api.valueHashCodeMethod, datatypeInstance, value);
		}

		@Override
		public int getIdType() {
			return (Integer) api.invokeUnchecked(api.getIdTypeMethod, datatypeInstance);
		}

		@Override
		public boolean isContextDependent() {
			return (Boolean) api.invokeUnchecked(api.isContextDependentMethod, datatypeInstance);
		}
	}

	/**
	 * Exposes a relocated streaming validator as a built-in one.
	 */
	private static class StreamingValidatorWrapper implements DatatypeStreamingValidator {
		private final RelocatedDatatypeApi api;
		private final Object validatorInstance;

		private StreamingValidatorWrapper(RelocatedDatatypeApi api, Object validatorInstance) {
			this.api = api;
			this.validatorInstance = validatorInstance;
		}

		@Override
		public void addCharacters(char[] buffer, int start, int length) {
			// The buffer is handed over as is, with no copy made here.
			api.invokeUnchecked(api.addCharactersMethod, validatorInstance, buffer, start, length);
		}

		@Override
		public boolean isValid() {
			return (Boolean) api.invokeUnchecked(api.isValidStreamingMethod, validatorInstance);
		}

		@Override
		public void checkValid() throws DatatypeException {
			// A relocated DatatypeException becomes a standard one through invokeChecked.
			api.invokeChecked(api.checkValidStreamingMethod, validatorInstance);
		}
	}
}
