package app.ads

/**
 * Every call to bind throws NullPointerException, so it never returns normally.
 */
class AdHelper {
    public fun bind(){
        throw NullPointerException()
    }

}
