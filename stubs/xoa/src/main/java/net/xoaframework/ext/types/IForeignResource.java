// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** A resource that belongs to another one (e.g. a row kept per device). */
public interface IForeignResource extends IResource {

    interface IForeignResourcePropertyIds {
        /** The resource id of the resource this one belongs to. */
        IProperty<Long> ForeignResourceId = new PropertyImpl<Long>("ForeignResourceId");
    }
}
