// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** Anything the host lists: a bag of properties with a resource id. */
public interface IResource {

    Long getResourceId();

    <T> T getPropertyValue(IProperty<T> property);

    /** Properties every resource has. */
    interface IResourcePropertyIds {
        IProperty<Long> ResourceId = new PropertyImpl<Long>("ResourceId");
        IProperty<Long> ManagedDomainResourceId = new PropertyImpl<Long>("ManagedDomainResourceId");
    }
}
