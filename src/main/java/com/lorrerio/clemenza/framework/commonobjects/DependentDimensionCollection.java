package com.lorrerio.clemenza.framework.commonobjects;

public class DependentDimensionCollection {
}
