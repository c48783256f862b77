package nl.quarara.esp.util;

/**
 * Reads and writes a bean property by name, through the bean's {@link CommonDataMapper}.
 */
public class MethodInvoker {

	public static Object invokeGetter(Object bean, String property) throws Exception {
		return CommonDataMapper.getInstance(bean.getClass()).getValue(bean, property);
	}

	public static void invokeSetter(Object bean, String property, Object value) throws Exception {
		CommonDataMapper.getInstance(bean.getClass()).setValue(bean, property, value);
	}
}
