/*
 * Carries a notification's properties and its task metadata between the notification service, the
 * task factory and the scheduler. Properties live in a HashSet keyed by IProperty equality: adding
 * one replaces any equal entry, and a lookup returns the stored instance so that the caller can
 * read its value. The two factory ids, the application id and the task type are transient and so
 * are left out of default Java serialization; only the task name, the user fields and the property
 * set are written. isValid reports whether the five fields needed to build a scheduled task are
 * set.
 */
package com.samsung.solution.app.reports.central.business.notification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import net.xoaframework.ext.types.IParameter;
import net.xoaframework.ext.types.IProperty;
import net.xoaframework.ext.types.InvalidParameterException;
import net.xoaframework.solutionplatform.reportimpl.IReportNotificationProperties;
import net.xoaframework.spi.types.AbstractSerializableSpi;
import net.xoaframework.spi.types.ISerializableSpi;

/**
 * Implementation of Save to folder notification parameter
 *
 */

public class SaveToFolderParameter extends AbstractSerializableSpi implements IParameter, ISerializableSpi {

	/** List of required parameters */
	private static final Collection<IProperty<?>> REQUIRED_PARAMETERS = Collections.unmodifiableList(Arrays
			.asList(new IProperty<?>[] {
					IReportNotificationProperties.GeneratedXmlReportUriProperty,
					IReportNotificationProperties.GeneratedPdfReportUriProperty,
					IReportNotificationProperties.GeneratedCsvReportUriProperty,
					IReportNotificationProperties.ReportTypeProperty,
					IReportNotificationProperties.ReportNameProperty }));

	/**
	 * Also returned as text by getVersion, so changing it changes the reported parameter version.
	 */
	private static final long serialVersionUID = 3270718532732859384L;

	private transient String factoryProviderId;
	private transient String factoryServiceId;
	private transient String applicationId;
	private transient String taskType;

	private String taskName;
	private Long userResourceId;
	private String userId;

	/**
	 * Holds the added properties; final, and only changed through addParameter and
	 * removeParameter.
	 */
	private final Collection<IProperty<?>> initializedParameters = new HashSet<IProperty<?>>();

	public SaveToFolderParameter() {
		// Defaults to non-default parameter values.
		this(false);
	}

	/**
	 * Creates new instance
	 *
	 * @param isDefaultParams
	 *            use default param values
	 */
	public SaveToFolderParameter(final boolean isDefaultParams) {

	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#addParameter(net.xoaframework.ext.types.IProperty<?>)
	 */
	@Override
	public IParameter addParameter(final IProperty<?> parameter) throws InvalidParameterException {
		// HashSet.add keeps an existing equal element, so it is removed first to make the new
		// instance, with its new value, the stored one; adding an equal property with "false" and
		// then with "true" leaves "true".
		this.initializedParameters.remove(parameter);
		this.initializedParameters.add(parameter);
		return this;
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#getInitializedParameters()
	 */
	@Override
	public Collection<IProperty<?>> getInitializedParameters() {

		/* Return a copy so the internal collection is not modified */
		return new HashSet<IProperty<?>>(this.initializedParameters);
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#getParameterValue(net.xoaframework.ext.types.IProperty<?>)
	 */
	@Override
	public IProperty<?> getParameterValue(final IProperty<?> parameter) {

		// A linear scan by equals that returns the stored instance, or null when none matches;
		// send reads null as storage disabled.
		for (IProperty<?> initializedParameter : this.initializedParameters) {
			// With a null argument this throws only when the set is non-empty; on an empty set the
			// loop never runs and the method returns null.
			if (parameter.equals(initializedParameter)) {
				return initializedParameter;
			}
		}

		return null;
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#removeParameter(net.xoaframework.ext.types.IProperty<?>)
	 */
	@Override
	public IParameter removeParameter(final IProperty<?> parameter) {
		// Removal is by equality; removing a property that is not present changes nothing.
		this.initializedParameters.remove(parameter);
		return this;
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#getRequiredParameters()
	 */
	@Override
	public Collection<IProperty<?>> getRequiredParameters() {
		// The shared, unmodifiable list of five report URI, type and name properties.
		return REQUIRED_PARAMETERS;
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#supports(net.xoaframework.ext.types.IProperty<?>)
	 */
	@Override
	public boolean supports(final IProperty<?> parameter) {
		// Only the five required properties count as supported, but addParameter does not check
		// this, so other properties such as storage-enabled can still be added.
		return REQUIRED_PARAMETERS.contains(parameter);
	}

	/**
	 * @see net.xoaframework.ext.types.IParameter#getVersion()
	 */
	@Override
	public String getVersion() {
		// The serialVersionUID as a decimal string, for example "3270718532732859384".
		return String.valueOf(SaveToFolderParameter.serialVersionUID);
	}

	/**
	 * Returns whether is save to folder notification parameter valid or not
	 *
	 * @return true if valid, otherwise false
	 */
	public boolean isValid() {
		// The user fields are not checked, and empty strings pass; only null fails.
		return this.factoryProviderId != null && this.factoryServiceId != null && this.applicationId != null
				&& this.taskType != null && this.taskName != null;
	}

	/**
	 * Getters and Setters
	 *
	 *
	 */
	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(final String applicationId) {
		this.applicationId = applicationId;
	}

	public String getTaskName() {
		return this.taskName;
	}

	public void setTaskName(final String taskName) {
		this.taskName = taskName;
	}

	public String getTaskType() {
		return this.taskType;
	}

	public void setTaskType(final String taskType) {
		this.taskType = taskType;
	}

	public Long getUserResourceId() {
		return this.userResourceId;
	}

	public void setUserResourceId(final Long userResourceId) {
		this.userResourceId = userResourceId;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getFactoryProviderId() {
		return this.factoryProviderId;
	}

	public void setFactoryProviderId(final String factoryProviderId) {
		this.factoryProviderId = factoryProviderId;
	}

	public String getFactoryServiceId() {
		return this.factoryServiceId;
	}

	public void setFactoryServiceId(final String factoryServiceId) {
		this.factoryServiceId = factoryServiceId;
	}

	/**
	 * Returns string representation of object
	 *
	 * @return string representation
	 */
	@Override
	public String toString() {
		// Lists the scalar fields only; the property set is left out.
		return "SaveToFolderParameter [factoryProviderId=" + this.factoryProviderId + ", factoryServiceId="
				+ this.factoryServiceId + ", applicationId=" + this.applicationId + ", taskType=" + this.taskType
				+ ", taskName=" + this.taskName + ", userResourceId=" + this.userResourceId + ", userId=" + this.userId
				+ "]";
	}

}
