/*
 * Describes how a measure depends on one dimension: the dimension id, the dependency and
 * propagation types, the upward and downward propagation, the density and the per-level validity.
 * The single constructor sets every field, and each setter replaces one field. Nothing is
 * validated, so nulls and mismatched combinations are stored as given. InterfaceMeasure holds an
 * array of these objects.
 */
package com.lorrerio.clemenza.framework.commonobjects;

/*
 * The "DependentDimension" of a Measure
 * 
 */

public class DependentDimension
{
    private long m_dimension_id;
    private DependencyType m_dependency_type;
    private PropagationType m_propagation_type;
    private Propagation m_upward;
    private Propagation m_downward;
    private Density m_density;
    /**
     * The array is stored and handed back as the same reference, with no copy made. A caller that
     * changes the array it passed in, or the array returned by getLevelValidity, changes this
     * object's state.
     */
    private LevelValidity m_valid_levels[];

    public DependentDimension(long dimension_id,
                              DependencyType dependency_type,
                              PropagationType propagation_type,
                              Propagation upward,
                              Propagation downward,
                              Density density,
                              LevelValidity[] valid_levels)
    {
       m_dimension_id = dimension_id;
       m_dependency_type = dependency_type;
       m_propagation_type = propagation_type;
       m_upward = upward;
       m_downward = downward;
       m_density = density;
       m_valid_levels = valid_levels;
    }

    public long getDimensionId() 
    {
       return m_dimension_id;
    }

    /**
     * Only the stored id changes here; the other fields are left as they are, so the caller keeps
     * them consistent with the new dimension.
     */
    public void setDimensionId(long mDimensionId) 
    {
       m_dimension_id = mDimensionId;
    }

    public DependencyType getDependencyType() 
    {
       return m_dependency_type;
    }

    public void setDependencyType(DependencyType mDependencyType) 
    {
       m_dependency_type = mDependencyType;
    }

    public PropagationType getPropagationType() 
    {
       return m_propagation_type;
    }

    public void setPropagationType(PropagationType mPropegationType)
    {
       m_propagation_type = mPropegationType;
    }

    public Propagation getUpwardPropagation() 
    {
       return m_upward;
    }

    public void setUpwardPropagation(Propagation mUpwardPropagation) 
    {
       m_upward = mUpwardPropagation;
    }

    public Propagation getDownwardPropagation() 
    {
       return m_downward;
    }

    public void setDownwardPropagation(Propagation mDownwardPropagation) 
    {
       m_downward = mDownwardPropagation;
    }

    public Density getDensity() 
    {
       return m_density;
    }

    public void setDensity(Density mDensity) 
    {
       m_density = mDensity;
    }

    public LevelValidity[] getLevelValidity() 
    {
       return m_valid_levels;
    }

    public void setLevelValidity(LevelValidity[] mLevelValidity) 
    {
       m_valid_levels = mLevelValidity;
    }
}
