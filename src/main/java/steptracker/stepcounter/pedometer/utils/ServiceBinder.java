/*
 * Hands the bound Service to clients through a Binder; getService returns the instance given to
 * the constructor.
 */
package steptracker.stepcounter.pedometer.utils;

import android.app.Service;
import android.os.Binder;

public class ServiceBinder<T extends Service> extends Binder {
    private T service = null;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
