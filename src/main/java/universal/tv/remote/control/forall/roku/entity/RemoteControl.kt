package universal.tv.remote.control.forall.roku.entity

import java.io.Serializable

/**
 * One of a brand's remotes, as brand data writes it.
 */
class RemoteControl(val name: String, val keys: List<KeyCode>) : Serializable {

    /**
     * A key: its name, its drawable (0 for none), and the carrier frequency in Hz and on/off
     * pattern in microseconds that an IR send needs.
     */
    class KeyCode(val key: String, val icon: Int, val frequency: Int, val pattern: IntArray) : Serializable
}
