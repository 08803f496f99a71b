/*
 * Result of a network load. Success carries a payload, and Failure splits into NetworkError, which
 * holds a status code and message, and NetworkException, which wraps a thrown Throwable. Each
 * variant defines equality, hashing and toString over its fields, so results can be compared or
 * logged directly.
 */
package network.response;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * @Description:  网络加载数据的结果
 */
public interface NetworkResult {
    abstract class Failure implements NetworkResult {
        private Failure() {
        }

        public static final class NetworkError extends Failure {
            private final String errorMessage;
            private final int statusCode;

            public NetworkError(int statusCode, String errorMessage) {
                // super(null) resolves to Failure's one-argument marker constructor, which
                // forwards to the private no-argument one.
                super(null);
                // A null message is rejected before any field is set.
                Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                this.statusCode = statusCode;
                this.errorMessage = errorMessage;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof NetworkError)) {
                    return false;
                }
                NetworkError networkError = (NetworkError) obj;
                if (this.statusCode != networkError.statusCode) {
                    return false;
                }
                if (!Intrinsics.areEqual((Object) this.errorMessage, (Object) networkError.errorMessage)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                // Uses the same two fields as equals, so equal errors hash alike.
                return (this.statusCode * 31) + this.errorMessage.hashCode();
            }

            public String toString() {
                return "NetworkError(statusCode=" + this.statusCode + ", errorMessage=" + this.errorMessage + ")";
            }
        }

        public static final class NetworkException extends Failure {
            private final Throwable throwable;

            public NetworkException(Throwable th) {
                super(null);
                Intrinsics.checkNotNullParameter(th, "throwable");
                this.throwable = th;
            }

            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (!(obj instanceof NetworkException)) {
                    return false;
                }
                // Throwable does not override equals, so unless the wrapped type does, two
                // failures are equal only when they wrap the same instance.
                if (!Intrinsics.areEqual((Object) this.throwable, (Object) ((NetworkException) obj).throwable)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.throwable.hashCode();
            }

            public String toString() {
                return "NetworkException(throwable=" + this.throwable + ")";
            }
        }

        public Failure(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    final class Success<T> implements NetworkResult {
        private final T data;

        /**
         * data may be null; hashCode then gives 0, and two null payloads compare equal.
         */
        public Success(T data) {
            this.data = data;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Success)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.data, ((Success) obj).data)) {
                return false;
            }
            return true;
        }

        public int hashCode() {
            Object obj = this.data;
            return obj == null ? 0 : obj.hashCode();
        }

        public String toString() {
            return "Success(data=" + this.data + ")";
        }

        /**
         * Success is generic while NetworkResult is not, so a caller holding a NetworkResult must
         * cast to Success<T> to read a typed payload.
         */
        public final T getData() {
            return this.data;
        }
    }
}
