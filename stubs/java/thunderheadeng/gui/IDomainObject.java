// Small replacement of outside code: an object that knows the domain (mediator) it belongs to.
package thunderheadeng.gui;

public interface IDomainObject<D> {
  D getDomain();

  void setDomain(D domain);
}
