/*
 * Wraps a keyset and turns its enabled keys into one primitive of a requested interface.
 * fromKeyset refuses a null keyset or one with no keys. getPrimitive finds the wrapper class
 * registered for the interface and validates the keyset. It then builds a PrimitiveGroup from the
 * enabled keys, marks as primary the key whose id equals the keyset's primary id, and lets
 * KeyRegistry wrap the group.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * 保存密钥集并由其创建原语的容器
 */
public final class KeysetHolder 
{

	//加密key
	public final KeysetProto keyset;
	
	public static final KeysetHolder fromKeyset(KeysetProto keyset) 
			throws GeneralSecurityException 
	{	
		if (keyset == null || keyset.getKeyCount() <= 0) 
		{
			throw new GeneralSecurityException("empty keyset");
		}
		return new KeysetHolder(keyset);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
    public final <P> P getPrimitive(Class<P> classObject) 
    		throws GeneralSecurityException 
    {
		// With no registered wrapper, an exception naming the requested class is thrown before the
		// keyset is checked.
		Class wrapperClass = KeyRegistry.wrapperInputClass(classObject);
		if (wrapperClass == null) 
		{
			throw new GeneralSecurityException(new StringBuilder(String.valueOf(classObject.getName()).length() + 23).append("No wrapper found for ").append(classObject.getName()).toString());
		}
		KeysetChecks.validate(keyset); 
		
		PrimitiveGroup primitiveSet = PrimitiveGroup.newGroup(wrapperClass);
		for (KeysetKeyProto key : keyset.getKeyList()) 
		{
			// Keys with any status other than ENABLED are skipped and never reach the group.
			if (key.getStatus() == KeyState.ENABLED)
			{
				PrimitiveEntry primitive = primitiveSet.add(KeyRegistry.primitiveFor(key.getKeyData(), wrapperClass), key);
				if (key.getKeyId() == keyset.getPrimaryKeyId()) 
				{
					primitiveSet.setPrimary(primitive);
				}
			}
		}
		return (P) KeyRegistry.wrap(primitiveSet, classObject);
	}
	
	@Override
	public final String toString() 
	{
		return KeysetChecks.describe(this.keyset).toString();
	}
	
	public KeysetHolder(final KeysetProto keyset) 
	{
		this.keyset = keyset;
	}

}
