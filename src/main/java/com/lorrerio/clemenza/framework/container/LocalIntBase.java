/*
 * Types, with no members, the local connections that the container hands out and closes.
 */
package com.lorrerio.clemenza.framework.container;

public interface LocalIntBase
{
}
