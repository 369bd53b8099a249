package com.lorrerio.clemenza.framework.container;

/**
 * Property names used in container events.
 */
public interface ContainerEventPropertyTypes {
	/**
	 * Specifies the name of the target model property.
	 */
	public static final String TargetModelPropertyName = "modelId";

	/**
	 * Specifies the name of the target service property.
	 */
	public static final String TargetServicePropertyName = "serviceId";

	/**
	 * Specifies the name of the event name property.
	 */
	public static final String EventName = "eventName";

}
