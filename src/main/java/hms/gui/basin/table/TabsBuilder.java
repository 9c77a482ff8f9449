/*
 * Collects a basin model and a model method; build then creates one BaseTablePanel for each table
 * variant of that method and wraps them in a TabbedModelPanel. Most methods get a single page. The
 * Clark, ModClark, kinematic-wave, Snyder, S-graph, dynamic-surface and gridded methods get one
 * page per variant value, in a fixed order that becomes the tab order. Every page is initialized
 * before the TabbedModelPanel constructor reads each page's name and model row count.
 */
package hms.gui.basin.table;

import hms.model.ModelMethod;
import hms.model.basin.BasinModel2;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.surface.InfiltrationType;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.KWaveComponentType;
import hms.model.basin.transform.SGraphLagMethod;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.List;

public class TabsBuilder {

    private BasinModel2 basin;
    /**
     * Filled by build and handed over to TabbedModelPanel, whose constructor takes this same list
     * as its pages.
     */
    final List<BaseTablePanel> pages = new ArrayList<>();
    private ModelMethod method;

    public TabsBuilder setBasin(BasinModel2 basin) {
        this.basin = basin;
        return this;
    }

    public TabsBuilder setMethod(ModelMethod method) {
        this.method = method;
        return this;
    }

    // Other names callers use for the setters above.
    public TabsBuilder withElement(BasinModel2 basin) {
        return setBasin(basin);
    }

    public TabsBuilder withMethod(ModelMethod method) {
        return setMethod(method);
    }

    /**
     * Checks basin and then method first, with the same messages as ComputationBuilder.build.
     */
    public TabbedModelPanel build() {
        if (basin == null) {
            throw new IllegalStateException("BasinManager must be provided");
        }
        if (method == null) {
            throw new IllegalStateException("ComputationMethod must be provided");
        }

        // The page with the spatial flag false is added first, so it becomes tab 0, the tab
        // selected when the panel opens.
        if (method.equals(CanopyMethod.GRIDDED_SIMPLE)) {
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(false).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(true).build());
        } else if (method.equals(SurfaceMethod.GRIDDED_SIMPLE)) {
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(false).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(true).build());
        }else if (method.equals(TransformMethod.CLARK)) {
            // Three pages in the order SPECIFIED, VARIABLE, MARICOPA_COUNTY, the three Clark types
            // that ComputationBuilder.build accepts for CLARK.
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setClarkMethodType(ClarkMethodType.SPECIFIED).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setClarkMethodType(ClarkMethodType.VARIABLE).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setClarkMethodType(ClarkMethodType.MARICOPA_COUNTY).build());
        } else if (method.equals(TransformMethod.MOD_CLARK)) {
            // Only two pages, matching the two Clark types that ComputationBuilder.build accepts
            // for MOD_CLARK.
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setClarkMethodType(ClarkMethodType.SPECIFIED).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setClarkMethodType(ClarkMethodType.VARIABLE).build());
        } else if (method.equals(TransformMethod.KINEMATIC_WAVE)) {
            // One page each for the plane, collector and channel components, in that tab order.
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setKWaveComponentType(KWaveComponentType.PLANE).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setKWaveComponentType(KWaveComponentType.COLLECTOR).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setKWaveComponentType(KWaveComponentType.CHANNEL).build());
        } else if (method.equals(TransformMethod.SNYDER)) {
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSnyderMethodType(SnyderMethod.STANDARD).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSnyderMethodType(SnyderMethod.FT_WORTH).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSnyderMethodType(SnyderMethod.TULSA).build());
        } else if (method.equals(TransformMethod.S_GRAPH_TRANSFORM)) {

            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSGraphLagMethod(SGraphLagMethod.SPECIFIED).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSGraphLagMethod(SGraphLagMethod.MARICOPA).build());

        } else if (method.equals(SurfaceMethod.DYNAMIC) || method.equals(SurfaceMethod.GRIDDED_DYNAMIC)) {
                pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setInfiltrationLimitMethod(InfiltrationType.NONE).build());
                pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setInfiltrationLimitMethod(InfiltrationType.PAK_LEE).build());
                pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setInfiltrationLimitMethod(InfiltrationType.TIME_SERIES).build());
        }else if (TabbedModelPanel.griddedMethods().contains(method)) {
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(false).build());
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).setSpatial(true).build());
        } else {
            // Any other method gets one page with no variant set, which getView later shows
            // without a tab strip.
            pages.add(BaseTablePanel.builder().setBasinManager(basin).setComputationMethod(method).build());
        }

        // Runs once every page exists and before the panel constructor, which reads each page's
        // name and model.
        pages.forEach(BaseTablePanel::initialize);

        // Example: TransformMethod.SNYDER gives STANDARD, FT_WORTH and TULSA pages as tabs 0, 1
        // and 2.
        return new TabbedModelPanel(this);
    }
}
