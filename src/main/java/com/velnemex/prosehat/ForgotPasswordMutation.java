/*
 * Describes one GraphQL mutation for the Apollo Android client. It sends a required phone-or-email
 * string as the forgotPassword input and maps the reply to a token and a resend time. The client
 * gets the query document, variables and response mapper from it. Variables supplies the value map
 * and writes the single input field, while Data.Mapper reads the forgotPassword object through
 * ForgotPassword.Mapper. Data and ForgotPassword are immutable values that compute toString and
 * hashCode once and then cache them. The constructor and Builder both reject a null
 * phone_or_email.
 */
package com.velnemex.prosehat;

import com.apollographql.apollo.api.InputFieldMarshaller;
import com.apollographql.apollo.api.InputFieldWriter;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ForgotPasswordMutation implements Mutation<ForgotPasswordMutation.Data, ForgotPasswordMutation.Data, ForgotPasswordMutation.Variables> {
  /**
   * Same text as QUERY_DOCUMENT; queryDocument returns the latter.
   */
  public static final String OPERATION_DEFINITION = "mutation forgotPassword($phone_or_email: String!) {\n"
      + "  forgotPassword(input: {phone_or_email: $phone_or_email}) {\n"
      + "    __typename\n"
      + "    token\n"
      + "    resend_time\n"
      + "  }\n"
      + "}";

  public static final String QUERY_DOCUMENT = "mutation forgotPassword($phone_or_email: String!) {\n"
      + "  forgotPassword(input: {phone_or_email: $phone_or_email}) {\n"
      + "    __typename\n"
      + "    token\n"
      + "    resend_time\n"
      + "  }\n"
      + "}";

  /**
   * One shared name object, returned by name() on every instance.
   */
  private static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "forgotPassword";
    }
  };

  private final ForgotPasswordMutation.Variables variables;

  public ForgotPasswordMutation(@Nonnull String phone_or_email) {
    // The null check runs before Variables is built, so no mutation exists without the input.
    Utils.checkNotNull(phone_or_email, "phone_or_email == null");
    variables = new ForgotPasswordMutation.Variables(phone_or_email);
  }

  @Override
  public String operationId() {
    // A fixed constant identifier; it is not derived from the document at runtime.
    return "8633673df754872a0b959e154a5459d8acc79f37de5642f77187403cd1af6976";
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public ForgotPasswordMutation.Data wrapData(ForgotPasswordMutation.Data data) {
    // Identity, since Data is both the raw and the wrapped result type.
    return data;
  }

  @Override
  public ForgotPasswordMutation.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<ForgotPasswordMutation.Data> responseFieldMapper() {
    // Each call returns a new mapper.
    return new ForgotPasswordMutation.Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Mutable builder. phone_or_email starts null, and build fails in checkNotNull if it was never
   * set.
   */
  public static final class Builder {
    private @Nonnull String phone_or_email;

    Builder() {
    }

    public Builder phone_or_email(@Nonnull String phone_or_email) {
      this.phone_or_email = phone_or_email;
      // Returns this so calls can be chained before build.
      return this;
    }

    public ForgotPasswordMutation build() {
      Utils.checkNotNull(phone_or_email, "phone_or_email == null");
      return new ForgotPasswordMutation(phone_or_email);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * One descriptor for the forgotPassword object. Its input.phone_or_email argument refers to
     * the variable of that name instead of a literal, and the true flag marks the field as
     * optional.
     */
    static final ResponseField[] responseFields = {
      ResponseField.forObject("forgotPassword", "forgotPassword", new UnmodifiableMapBuilder<String, Object>(1)
        .put("input", new UnmodifiableMapBuilder<String, Object>(1)
          .put("phone_or_email", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "phone_or_email")
          .build())
        .build())
      .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final @Nullable ForgotPassword forgotPassword;

    /**
     * Caches for toString and hashCode, filled on first use. The fields they read are final, so a
     * cached value never goes stale.
     */
    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Data(@Nullable ForgotPassword forgotPassword) {
      this.forgotPassword = forgotPassword;
    }

    public @Nullable ForgotPassword forgotPassword() {
      return this.forgotPassword;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // A null forgotPassword is written as a null object.
          writer.writeObject(responseFields[0], forgotPassword != null ? forgotPassword.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "forgotPassword=" + forgotPassword
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        // Null-safe comparison: two Data values that both hold null are equal.
        return (this.forgotPassword == null) ? (that.forgotPassword == null) : this.forgotPassword.equals(that.forgotPassword);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Example: with a null forgotPassword, h is 1 multiplied by 1000003 and then XORed with 0,
      // giving 1000003.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= (forgotPassword == null) ? 0 : forgotPassword.hashCode();
        $hashCode = h;
        // The flag is set after the hash is stored. Both are volatile, so a thread that sees the
        // flag set also sees the hash.
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * One child mapper, reused for every response this Mapper reads.
       */
      final ForgotPassword.Mapper forgotPasswordFieldMapper = new ForgotPassword.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        final ForgotPassword forgotPassword = reader.readObject(responseFields[0], new ResponseReader.ObjectReader<ForgotPassword>() {
          @Override
          public ForgotPassword read(ResponseReader reader) {
            // Parses the nested object's fields through the shared child mapper.
            return forgotPasswordFieldMapper.map(reader);
          }
        });
        return new Data(forgotPassword);
      }
    }
  }

  public static class ForgotPassword {
    /**
     * Three fields in a fixed order: __typename is required, and token and resend_time are
     * optional. The marshaller and the mapper use indexes 0, 1 and 2, so the order must stay in
     * step.
     */
    static final ResponseField[] responseFields = {ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forString("token", "token", null, true, Collections.<ResponseField.Condition>emptyList()), ResponseField.forInt("resend_time", "resend_time", null, true, Collections.<ResponseField.Condition>emptyList())};

    final @Nonnull String typename;

    final @Nullable String token;

    final @Nullable Integer resendTime;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public ForgotPassword(@Nonnull String typename, @Nullable String token, @Nullable Integer resendTime) {
      // __typename is required, so a null value throws here; token and resendTime may be null.
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.token = token;
      this.resendTime = resendTime;
    }

    public @Nonnull String __typename() {
      return this.typename;
    }

    public @Nullable String token() {
      return this.token;
    }

    public @Nullable Integer resend_time() {
      return this.resendTime;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(responseFields[0], typename);
          writer.writeString(responseFields[1], token);
          writer.writeInt(responseFields[2], resendTime);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "ForgotPassword{"
          + "__typename=" + typename + ", "
          + "token=" + token + ", "
          + "resend_time=" + resendTime
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof ForgotPassword) {
        ForgotPassword that = (ForgotPassword) o;
        // typename is compared directly because the constructor ensures it is non-null.
        return this.typename.equals(that.typename)
         && ((this.token == null) ? (that.token == null) : this.token.equals(that.token))
         && ((this.resendTime == null) ? (that.resendTime == null) : this.resendTime.equals(that.resendTime));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Folds the three fields in order by multiplying and XORing, using 0 for a null field.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= typename.hashCode();
        h *= 1000003;
        h ^= (token == null) ? 0 : token.hashCode();
        h *= 1000003;
        h ^= (resendTime == null) ? 0 : resendTime.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public static final class Mapper implements ResponseFieldMapper<ForgotPassword> {
      @Override
      public ForgotPassword map(ResponseReader reader) {
        // Reads in the same order as responseFields.
        final String __typename = reader.readString(responseFields[0]);
        final String token = reader.readString(responseFields[1]);
        final Integer resendTime = reader.readInt(responseFields[2]);
        return new ForgotPassword(__typename, token, resendTime);
      }
    }
  }

  public static final class Variables extends Operation.Variables {
    private final @Nonnull String phone_or_email;

    /**
     * Insertion-ordered map holding one entry, the phone_or_email value. It is transient, so it is
     * skipped by Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(@Nonnull String phone_or_email) {
      this.phone_or_email = phone_or_email;
      this.valueMap.put("phone_or_email", phone_or_email);
    }

    public @Nonnull String phone_or_email() {
      return phone_or_email;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view, so callers cannot change the variables.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          // Writes the same name the document declares as $phone_or_email.
          writer.writeString("phone_or_email", phone_or_email);
        }
      };
    }
  }
}
