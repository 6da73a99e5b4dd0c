/*
 * Parameter callback that, whenever the owner's State property is read, copies the owner's current
 * state name into it.
 */
package unnamed;

final class StateRefresher extends ParameterCallback
  {

     private ManagedObject owner;

     StateRefresher(ManagedObject owner)
     {
        super();
        this.owner = owner;
     }

     @Override
     public final void onRead()
     {
        owner.stateProperty.value = owner.getStateName();
     }

  }
