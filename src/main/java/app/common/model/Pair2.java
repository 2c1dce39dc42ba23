/*
 * Holds two final values with value-based equality, and serializes as long as both components are
 * serializable.
 */
package app.common.model;

import java.io.Serializable;
import java.util.Objects;

public class Pair2<T, S> implements Serializable{
    private static final long serialVersionUID = 40L;
    public final T first;
    public final S second;

    public Pair2(){
        this.first = null;
        this.second = null;
    }

    /**
     * Any Pair2 is compared component by component through Objects.equals, so two null fields
     * count as equal; the type arguments are erased at runtime, so they are not checked.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if(object instanceof Pair2){
            Pair2<T, S> pair = (Pair2<T, S>) object;
            result = Objects.equals(this.first, pair.first) && Objects.equals(this.second, pair.second);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first) << Objects.hashCode(second) + 16;
    }
    public Pair2(T first, S second) {
        this.first = first;
        this.second = second;
    }
}
