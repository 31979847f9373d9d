/*
 * Base for reactive operations: setParams wraps arguments in Optional, and execute checks them
 * when requiresParams demands, then returns buildObservable's result.
 */
package usecase

import io.reactivex.Observable
import app.util.Optional
import app.util.Preconditions

abstract class UseCase<Result, Params> {

    private var params: Optional<Params>? = null

    abstract fun requiresParams(): Boolean

    fun execute(): Observable<Result> {
        if (requiresParams())
            // If setParams was never called, params is null and this throws.
            Preconditions.checkNotNull(params!!.value,"Param is null!")
        return Preconditions.checkNotNull(buildObservable(params), "Observable is null!")!!
    }

    abstract fun buildObservable(params: Optional<Params>?): Observable<Result>?

    fun setParams(params: Params){
        this.params = Optional.of(params)
    }
}
