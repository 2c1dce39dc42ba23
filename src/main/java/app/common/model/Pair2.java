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

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if(object instanceof Pair2){
            Pair2<T, S> pair = (Pair2<T, S>) object;
            T pairFirst = pair.first;
            S pairSecond  = pair.second;
            result = Objects.equals(this.first, pairFirst) && Objects.equals(this.second, pairSecond);
        }
        return result;
    }

    @Override
    public int hashCode() {
        int FIRST_HASH = Objects.hashCode(first);
        int SECOND_HASH = Objects.hashCode(second);
        // + binds before <<, so first's hash shifts left by second's hash plus 16, using only its
        // low 5 bits; hashes 1 and 0 give 65536.
        return FIRST_HASH << SECOND_HASH + 16;
    }
    public Pair2(T first, S second) {
        this.first = first;
        this.second = second;
    }
}
