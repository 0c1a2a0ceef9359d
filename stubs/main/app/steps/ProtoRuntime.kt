/*
 * Stand-in for the protobuf lite runtime that generated messages extend (not rebuilt). A message
 * names its fields in RawMessageInfo: field n is the n-th name other than bitField0_. The runtime
 * reads and writes string and message fields on the wire through those names.
 */
package app.steps

import androidx.health.platform.client.proto.CodedOutputStream
import java.io.ByteArrayOutputStream
import java.lang.reflect.Field
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.util.concurrent.ConcurrentHashMap

/** The operations of dynamicMethod, numbered from 1; ordinal gives the case a message serves. */
object MessageOps {
    const val BUILD_MESSAGE_INFO = 3
    const val NEW_MUTABLE_INSTANCE = 4
    const val NEW_BUILDER = 5
    const val GET_PARSER = 7

    @JvmStatic
    fun ordinal(method: Int): Int = method - 1
}

class RawMessageInfo(@JvmField val defaultInstance: GeneratedMessage, @JvmField val info: String, @JvmField val objects: Array<Any>)

interface MessageParser {
    fun parseFrom(defaultInstance: GeneratedMessage, bytes: ByteArray): GeneratedMessage
}

abstract class GeneratedMessage {
    abstract fun dynamicMethod(method: Int): Any?

    fun createBuilder(): Any? = dynamicMethod(MessageOps.NEW_BUILDER)

    /** The message's fields in field-number order. */
    internal fun fields(): List<Field> =
        (dynamicMethod(MessageOps.BUILD_MESSAGE_INFO) as RawMessageInfo).objects
            .filter { it != "bitField0_" }
            .map { javaClass.getDeclaredField(it as String).apply { isAccessible = true } }

    /** The wire form; empty strings and absent messages are left out. */
    fun toByteArray(): ByteArray {
        val bytes = ByteArrayOutputStream()
        val out = CodedOutputStream.newInstance(bytes)
        // Only string and message fields are written here; the protobuf lite runtime writes fields
        // of every type, along with any unknown fields it kept.
        fields().forEachIndexed { i, field ->
            when (val value = field.get(this)) {
                is String -> if (value.isNotEmpty()) out.writeString(i + 1, value)
                is GeneratedMessage -> out.writeByteArray(i + 1, value.toByteArray())
            }
        }
        out.flush()
        return bytes.toByteArray()
    }

    override fun equals(other: Any?): Boolean =
        other != null && other.javaClass == javaClass && fields().all { it.get(this) == it.get(other) }

    override fun hashCode(): Int = fields().map { it.get(this) }.hashCode()

    companion object {
        private val defaults = ConcurrentHashMap<Class<*>, GeneratedMessage>()

        @JvmStatic
        fun registerDefaultInstance(type: Class<*>, instance: GeneratedMessage) {
            defaults[type] = instance
        }

        /** The default instance of type, initializing the class first so that it registers. */
        internal fun defaultInstance(type: Class<*>): GeneratedMessage {
            Class.forName(type.name, true, type.classLoader)
            return defaults.getValue(type)
        }

        /** Fails with InvalidProtocolException on broken input. */
        @JvmStatic
        fun parseFrom(defaultInstance: GeneratedMessage, bytes: ByteArray): GeneratedMessage =
            (defaultInstance.dynamicMethod(MessageOps.GET_PARSER) as MessageParser).parseFrom(defaultInstance, bytes)
    }
}

/** Reads the wire form; unknown fields are skipped. */
class DefaultMessageParser : MessageParser {
    override fun parseFrom(defaultInstance: GeneratedMessage, bytes: ByteArray): GeneratedMessage =
        Reader(bytes).message(defaultInstance, bytes.size)

    private class Reader(val bytes: ByteArray) {
        var pos = 0

        fun message(defaultInstance: GeneratedMessage, end: Int): GeneratedMessage {
            val result = defaultInstance.dynamicMethod(MessageOps.NEW_MUTABLE_INSTANCE) as GeneratedMessage
            val fields = result.fields()
            while (pos < end) {
                val tag = varint(end).toInt()
                if (tag ushr 3 == 0) throw InvalidProtocolException.parseFailure()
                val field = fields.getOrNull((tag ushr 3) - 1)
                // Varint and fixed-width fields are dropped even when a known field has that
                // number, and groups (wire types 3 and 4) fail; the lite runtime reads every field
                // type and groups, and keeps unknown fields.
                when (tag and 7) {
                    0 -> varint(end)
                    1 -> skip(8, end)
                    2 -> {
                        val length = varint(end).toInt()
                        if (length < 0) throw InvalidProtocolException.negativeEmbeddedSize()
                        val start = pos
                        skip(length, end)
                        when {
                            field == null -> {}
                            field.type == String::class.java -> field.set(result, string(start, length))
                            else -> {
                                pos = start
                                field.set(result, message(GeneratedMessage.defaultInstance(field.type), start + length))
                            }
                        }
                    }
                    5 -> skip(4, end)
                    else -> throw InvalidProtocolException.parseFailure()
                }
            }
            return result
        }

        fun varint(end: Int): Long {
            var result = 0L
            for (shift in 0 until 64 step 7) {
                if (pos >= end) throw InvalidProtocolException.truncatedMessage()
                val b = bytes[pos++].toInt()
                result = result or ((b and 0x7f).toLong() shl shift)
                if (b and 0x80 == 0) return result
            }
            throw InvalidProtocolException.parseFailure()
        }

        fun skip(count: Int, end: Int) {
            if (count > end - pos) throw InvalidProtocolException.truncatedMessage()
            pos += count
        }

        fun string(start: Int, length: Int): String = try {
            Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes, start, length)).toString()
        } catch (e: CharacterCodingException) {
            throw InvalidProtocolException.invalidUtf8()
        }
    }
}

/** A data type's name and a record id: fields 1 and 2. */
class DataTypeIdPair @JvmOverloads constructor(private var dataType_: String = "", private var id_: String = "") : GeneratedMessage() {
    /**
     * Only the message-info and new-instance operations are answered here; generated lite messages
     * also answer NEW_BUILDER, GET_PARSER and the default-instance operation.
     */
    override fun dynamicMethod(method: Int): Any? = when (MessageOps.ordinal(method)) {
        2 -> RawMessageInfo(DEFAULT_INSTANCE, "", arrayOf("dataType_", "id_"))
        3 -> DataTypeIdPair()
        else -> {
            ProtoErrors.unreachable()
            null
        }
    }

    companion object {
        private val DEFAULT_INSTANCE = DataTypeIdPair().also { registerDefaultInstance(DataTypeIdPair::class.java, it) }
    }
}

class DataTypeIdPairBuilder(defaultInstance: DataTypeIdPairRequest) {
    private val instance = defaultInstance.dynamicMethod(MessageOps.NEW_MUTABLE_INSTANCE) as DataTypeIdPairRequest

    fun setDataTypeIdPair(value: DataTypeIdPair): DataTypeIdPairBuilder = apply { instance.setDataTypeIdPair(value) }

    fun build(): DataTypeIdPairRequest = instance
}
