package app.connect.core.model;

/** The answer to a request made to Dart. */
public interface ResultCallback<T> {

    boolean success(T result);

    boolean error(String error);
}
